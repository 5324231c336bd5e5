/*
 * A single process-wide manager owns three watchers, a FileRecorder and an EventThread, and hands
 * every watcher event to that thread. init must run before any other call: it looks up system
 * services, builds the watchers in fixed slots 0 to 2, starts the thread, then applies the saved
 * on/off settings. Watchers call dispatchEvent, which only posts to the thread. release stops the
 * thread first, then disables and drops the watchers and closes storage.
 */
package com.ixvatra.security.watcher;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ixvatra.security.ProtectionStats;

public final class FileWatchManager extends EventDispatcher {

	/**
	 * Created eagerly and the constructor is private, so getInstance always returns this one
	 * object; its fields stay null until init runs.
	 */
	private static FileWatchManager instance=new FileWatchManager();
	
	Context context;
	
	private NotificationManager notificationManager;
	
	ActivityManager activityManager;
	
	PackageManager packageManager;
	
	FileRecorder storage;
	
	public static FileWatchManager getInstance()
	{
		return instance;
	}


	private EventThread monitorThread;


	Watcher watchers[];


	private int downloadState=0;
	private int installState=0;
	private int openState=0;

	/**
	 * Sizes the array built in init and bounds the loop in release; slots 0, 1 and 2 follow the
	 * same order in init and loadPreferences.
	 */
	private static int WATCHER_COUNT = 3;
	
	private static int STATE_IDLE = 0;
	
	private static int STATE_ENABLED = 1;
	
	private static int STATE_ACTIVE = 2;

	private FileWatchManager()
	{
	}

	/**
	 * Indexes outside 0 to length-1, such as -1 or 3, give null. init must have run, since
	 * watchers is null before it.
	 */
	private Watcher getWatcher(int watcherType)
	{
		if (watcherType>=0&&watcherType<watchers.length)
		{
			return watchers[watcherType];
		}
		return null;
	}

	public final void init(Context context)
	{
		this.context=context;
		this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
		this.packageManager = this.context.getPackageManager();
		this.storage = new FileRecorder(context);
		this.watchers = new Watcher[WATCHER_COUNT];
		this.watchers[0] = new SdCardWatcher(this.context, this);
		this.watchers[1] = new PackageWatcher(this.context, this);
		this.watchers[2] = new ProcessWatcher(this.context, this);
		// The thread starts before loadPreferences enables any watcher, because an enabled watcher
		// may call dispatchEvent, which needs monitorThread to be set.
		this.monitorThread = new EventThread(this);
		this.monitorThread.start();
		loadPreferences();
	}

	/**
	 * The event thread is stopped first so no queued event reaches a watcher being torn down.
	 * disable drives each watcher to state 0. After this, init must run again before any use.
	 */
	public final void release()
	{
		this.monitorThread.quit();
		this.monitorThread=null;

		for (int i=0;i<WATCHER_COUNT;i++)
		{
			this.watchers[i].disable();
			this.watchers[i]=null;
		}
		this.watchers=null;
		this.storage.close();

		this.storage=null;
	}

	/**
	 * True only when the index names a watcher and its setState actually reaches state 1; an
	 * out-of-range index gives false.
	 */
	private boolean enableWatcher(int watcherType)
	{
		Watcher watcher = getWatcher(watcherType);
		return (watcher!=null)&&(watcher.setState(STATE_ENABLED)==STATE_ENABLED);
	}

	private boolean stopWatcher(int watcherType)
	{
		Watcher watcher = getWatcher(watcherType);
		return (watcher!=null)&&(watcher.disable());
	}

	private boolean isWatcherActive(int watcherType)
	{
		boolean flag=false;
		Watcher watcher = getWatcher(watcherType);
		if (watcher!=null)
		{
			flag=watcher.isActive();
		}
		return flag;
	}
	
	/**
	 * Each stored flag maps to state 1 when true and 0 when false. When a key is missing, download
	 * and install watching default on and open watching defaults off. The watchers must already
	 * exist, so this needs init first.
	 */
	public final void loadPreferences() {
		ProtectionStats.getInstance(this.context);
		SharedPreferences prefs = this.context.getSharedPreferences("com.drarivik.mguard_preferences", 
				Context.MODE_PRIVATE);
		this.watchers[0].setState(prefs.getBoolean("isFileDownWatcherOn", true) ? STATE_ENABLED : STATE_IDLE);
		this.watchers[1].setState(prefs.getBoolean("isFileInstWatcherOn", true) ? STATE_ENABLED : STATE_IDLE);
		this.watchers[2].setState(prefs.getBoolean("isFileOpenWatcherOn", false) ? STATE_ENABLED : STATE_IDLE);
	}

	/**
	 * Always returns 0 at once, so the caller learns nothing about how the event is later handled.
	 */
	@Override
	public final int dispatchEvent(Object obj, int event, String path) {
		this.monitorThread.postEvent(obj, event, path);
		return 0;
	}
}
