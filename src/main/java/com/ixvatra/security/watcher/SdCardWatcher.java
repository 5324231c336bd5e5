package com.ixvatra.security.watcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileObserver;

import com.drarivik.mguard.smarttv.ExternalStorageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Download watching: an .apk file written or moved into an external storage root, or into a
 * folder directly under it (Download and the like), is handed on to the listener. A storage
 * mounted while watching is watched from then on.
 */
final class SdCardWatcher extends Watcher {

	/** Events of a finished file: written and closed, or moved in. */
	private static final int FILE_DONE = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO;

	final MountListener mountListener = new MountListener();

	final ArrayList<FileObserver> observers = new ArrayList<FileObserver>();

	private MediaMountReceiver receiver;

	public SdCardWatcher(Context context, EventDispatcher listener) {
		super(context, listener);
	}

	/**
	 * 1 registers the mount receiver and watches every mounted storage; 0 stops all of it. 2 and
	 * unchanged states are ignored.
	 */
	@Override
	public final int setState(int newState) {
		if (newState != this.state) {
			switch (newState) {
				case 0:
					if (this.receiver != null) {
						this.context.unregisterReceiver(this.receiver);
						this.receiver = null;
					}
					for (FileObserver observer : this.observers) {
						observer.stopWatching();
					}
					this.observers.clear();
					this.state = 0;
					break;
				case 1:
					IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
					filter.addDataScheme("file");
					this.receiver = new MediaMountReceiver(this);
					this.context.registerReceiver(this.receiver, filter);
					for (String root : ExternalStorageHelper.getInstance(this.context).getExtStorageList()) {
						watch(new File(root));
					}
					this.state = 1;
					break;
			}
		}
		return this.state;
	}

	private void watch(File root) {
		startObserver(root);
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					startObserver(child);
				}
			}
		}
	}

	private void startObserver(File dir) {
		FileObserver observer = new ApkObserver(dir.getPath());
		observer.startWatching();
		this.observers.add(observer);
	}

	final class MountListener {
		void onMediaMounted(String mountPoint) {
			watch(new File(mountPoint));
		}
	}

	private final class ApkObserver extends FileObserver {
		private final String dir;

		ApkObserver(String dir) {
			super(dir, FileObserver.ALL_EVENTS);
			this.dir = dir;
		}

		@Override
		public void onEvent(int event, String name) {
			if ((event & FILE_DONE) != 0 && name != null && name.toLowerCase().endsWith(".apk")) {
				listener.dispatchEvent(SdCardWatcher.this, event & FILE_DONE, dir + File.separator + name);
			}
		}
	}
}
