package com.ixvatra.security.util;

import android.content.Context;
import android.os.Handler;

import com.drarivik.mguard.smarttv.MalwareCloudQuery;
import com.drarivik.mguard.smarttv.UpdateCloudDbEng;
import com.ixvatra.security.model.RiskItem;

/**
 * The net query of one app: asks the cloud for the verdict of its file on a worker thread, stores
 * the verdict in the local databases through UpdateCloudDbEng, then sends the handler one message
 * whose obj is the verdict. Without a verdict nothing is sent and the controller closes itself.
 */
public class QueryController {

	private UpdateCloudDbEng mDbEng;

	public void start(Context context, final String path, final Handler handler) {
		mDbEng = new UpdateCloudDbEng();
		mDbEng.startup(context.getApplicationContext());
		new Thread("QueryController") {
			@Override
			public void run() {
				RiskItem item = MalwareCloudQuery.doQuery(path, true);
				if (item == null) {
					close();
					return;
				}
				synchronized (QueryController.this) {
					if (mDbEng != null) {
						mDbEng.updateDbInfo(item);
					}
				}
				handler.sendMessage(handler.obtainMessage(0, item));
			}
		}.start();
	}

	public synchronized void close() {
		if (mDbEng != null) {
			mDbEng.shutdown();
			mDbEng = null;
		}
	}
}
