/*
 * Receives broadcasts for an SdCardWatcher and, only for the media-mounted action, passes the
 * mounted path to that watcher's mountListener.
 */
package com.ixvatra.security.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaMountReceiver extends BroadcastReceiver {
    private SdCardWatcher owner;

    MediaMountReceiver(SdCardWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            String mountPoint = intent.getData().getPath();
            System.out.println("XXXXXXS: " + mountPoint);
            // A null or empty path is dropped, so the listener only gets a non-empty mount point.
            if (mountPoint != null && mountPoint.length() > 0) {
                this.owner.mountListener.onMediaMounted(mountPoint);
            }
        }
    }
}
