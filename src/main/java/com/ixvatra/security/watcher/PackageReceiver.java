/*
 * Turns package broadcasts into events for the owning PackageWatcher's listener. Added sends code
 * 6, install sends code 3 and replaced sends code 4. Each forwarded event adds one to the
 * package-event count in ProtectionStats. Broadcasts with no action, no data URI or any other
 * action are ignored.
 */
package com.ixvatra.security.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvatra.security.ProtectionStats;

final class PackageReceiver extends BroadcastReceiver {
    private PackageWatcher owner;

    PackageReceiver(PackageWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                ProtectionStats stats = ProtectionStats.getInstance(context);
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // For a package URI the scheme-specific part is the package name, so
                    // "package:com.example.app" gives "com.example.app".
                    String pkg = uri.getSchemeSpecificPart();
                    this.owner.listener.dispatchEvent(this.owner, 6, pkg);
                    stats.setPackageEventCount(stats.getPackageEventCount() + 1);
                } else if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
                    // Unlike the other two branches, this one sends the whole URI string rather
                    // than just the package name.
                    this.owner.listener.dispatchEvent(this.owner, 3, uri.toString());
                    stats.setPackageEventCount(stats.getPackageEventCount() + 1);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    String pkg = uri.getSchemeSpecificPart();
                    this.owner.listener.dispatchEvent(this.owner, 4, pkg);
                    stats.setPackageEventCount(stats.getPackageEventCount() + 1);
                }
            }
        }
    }
}
