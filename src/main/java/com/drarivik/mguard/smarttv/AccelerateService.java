/*
 * Runs a repeating background pass that kills running app processes while the shared preference
 * isTimingAccelerate is on. onStart reads the interval and calls doKilling, which posts a
 * KillProcessThread on the handler after that delay. The runnable builds a ScanEntry for each
 * running process, kills the killable ones, and saves the time and the freed size in preferences.
 * It then sends an empty message whose handler calls doKilling again, which closes the loop. The
 * service, handler and runnable share accelerateInterval, changeAvailMem, topResult and
 * mActivityMgr; mActivityMgr is set in onCreate, which runs before onStart.
 */
package com.drarivik.mguard.smarttv;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.app.core.util.ProcessKiller;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.model.ScanEntry;
import com.ixvatra.security.util.SizeFormatter;

import java.util.List;

/**
 * 作用： 清理内存
 */
public class AccelerateService extends Service 
{
	/**
	 * Delay between passes in milliseconds, set in onStart; it stays 0 until then.
	 */
	long accelerateInterval = 0;
	/**
	 * Running total of the sizes of killed entries in the current pass; it is reset to 0 after it
	 * is saved.
	 */
	long changeAvailMem = 0;
	Handler mHandler = new AccelerateHandler(this);
	/**
	 * The currently posted runnable, kept so doKilling can cancel it before posting a new one.
	 */
	private KillProcessThread killerThread = null;
	TopResult topResult = new TopResult();
	ActivityManager mActivityMgr;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mActivityMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Drops any pending pass and queued message so nothing runs after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		SharedPreferences pre = getSharedPreferences("com.drarivik.mguard_preferences", MODE_PRIVATE);
		boolean isStart = pre.getBoolean("isTimingAccelerate", false);
		
		// With timing turned off, the service stops itself instead of scheduling anything.
		if(!isStart){
			stopSelf();
		}else{
			int interval = pre.getInt("set_accelerate_interval", 1);
			// The stored setting counts units of two hours: the default 1 gives 1 * 1000 * 60 * 60
			// * 2 = 7,200,000 ms.
			accelerateInterval = interval * 1000 * 60  * 60 * 2; // milliseconds
			doKilling();
		}
	}
	
	/**
	 * Cancels the previously posted runnable, if any, so calls here never stack passes, then posts
	 * a fresh one after accelerateInterval.
	 */
	final void doKilling(){
		if (killerThread != null){
			mHandler.removeCallbacks(killerThread);
		}
		killerThread = new KillProcessThread(this);
		mHandler.postDelayed(killerThread, accelerateInterval);
	}

    /**
     * Returns false when the name matches any entry of the process_no_packagename string array and
     * true otherwise; the reference comparison is only a fast path before equals.
     */
    public boolean isKillable(String compareProcName) 
    {	
    	boolean ret = true;
        String[] mResourceList = getResources().getStringArray(R.array.process_no_packagename);
        for (int i = 0; i < mResourceList.length; i++)
        {
            if(compareProcName == mResourceList[i] || compareProcName.equals(mResourceList[i]))
            {
            	ret = false;
            	break;
            }
        }
        return ret;
    }

	/**
	 * Returns null for null input, for this app's own package, and for a package the
	 * PackageManager cannot find, because model stays null after the caught exception.
	 */
	final ScanEntry createProcessModel(RunningAppProcessInfo info){
        PackageManager pm = null;
        ApplicationInfo applicattionInfo = null;
        ScanEntry model = null;
        
        if (null == info){
            return null;
        }
        
        String curPkgName = info.processName;
        // A name such as pkg:remote is cut at the colon to pkg; index > 0 leaves a name that
        // starts with a colon whole.
        int index = info.processName.indexOf(":");
        if (index > 0){
            curPkgName = info.processName.substring(0, index);
        }
        
        if ( getPackageName().equalsIgnoreCase(curPkgName) )
            return null;
        
		try 
		{
			pm = getPackageManager();
			applicattionInfo = pm.getPackageInfo(curPkgName, PackageManager.GET_ACTIVITIES).applicationInfo;
			if (null != applicattionInfo){
				model = new ScanEntry();
				model.setName(applicattionInfo.loadLabel(pm).toString());
				model.setPath(curPkgName);
				model.setType(info.pid);
				model.setEnabled(false);
				
				// The CPU from getTopInfo is stored as it is and its memory (bytes / 8) in bytes, and
				// only when it returns non-null.
				final int[] topInfo = topResult.getTopInfo(curPkgName);
				if ( null != topInfo ){
					model.setModifiedTime(topInfo[0]);
					model.setSize(topInfo[1] * 8L);
				}
				
                if ((applicattionInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){
                    model.setSelected(true);
                    model.priority = 4;
                }else{
                	model.setSelected(false);
                	model.priority = 2;
                }
			}	
		} 
		catch (NameNotFoundException e) 
		{
			// An uninstalled or unknown package is only logged, and the method falls through to
			// return null.
			Log.d("ProcessManager.createProcessModel",e.getMessage());
		}
		
		return model;
	}

	/**
	 * 定时结束后台进程，并记录释放的内存
	 */
	public static class KillProcessThread implements Runnable {
		final AccelerateService service;
		
		public KillProcessThread (AccelerateService service){
			this.service = service;
		}
		
		@Override
		public void run(){
			Log.d("accelerate","oneminute");
			List<RunningAppProcessInfo> list = null;
			final SharedPreferences pre = service.getSharedPreferences("com.drarivik.mguard_preferences", Context.MODE_PRIVATE);
			
			boolean isTimingAccelerate = pre.getBoolean("isTimingAccelerate", false);
			if ( isTimingAccelerate ){	
				// Called before the loop so that each getTopInfo lookup in createProcessModel
				// follows an initTop.
				service.topResult.initTop();
				final String selfPkgName = service.getPackageName();
		        list = service.mActivityMgr.getRunningAppProcesses();
		        for( RunningAppProcessInfo info : list){
		            ScanEntry model = service.createProcessModel(info);
		            // Only entries that are not this app and are not on the protected list are
		            // killed, and each killed entry's size adds to the pass total.
		            if (   (null != model) && (!model.getPath().equalsIgnoreCase(selfPkgName)) && service.isKillable(model.getPath())  ) {
						ProcessKiller.killPackageLevel7(service.mActivityMgr, model.getPath());
						
						// 统计清理内存
						service.changeAvailMem += model.getSize();
					}
		        }
		        
				SharedPreferences.Editor edit = pre.edit();
				edit.putLong("cleartime", System.currentTimeMillis());
				// Saves the formatted total for this pass, then resets it so the next pass starts
				// from zero.
				edit.putString("clearmemory", SizeFormatter.formatSize(service.changeAvailMem));
				edit.commit();
				service.changeAvailMem = 0;
				
				// A non-negative interval queues a message; the handler then calls doKilling,
				// which schedules the next pass.
				if (service.accelerateInterval >= 0){
					service.mHandler.sendEmptyMessage(0);
				}
			}
		}

	}//end class
}
