/*
 * Implements two watcher states. State 1 registers a PackageReceiver for package-added broadcasts;
 * state 0 unregisters it. Any other requested value, including 2, leaves the state unchanged, and
 * setState returns the state actually reached.
 */
package com.ixvatra.security.watcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class PackageWatcher extends Watcher {
    private PackageReceiver receiver;
    
    public PackageWatcher(Context context, EventDispatcher listener) {
        super(context, listener);
    }
    
    /**
     * Dropping to state 0 here unregisters the receiver if the watcher is collected while still
     * enabled.
     */
    @Override
    public final void finalize() {
        this.setState(0);
    }
    
    @Override
    public final int setState(int newState) {
        if (newState != this.state) {
            switch (newState) {
                case 0:
                    // The receiver check stops a repeated call from unregistering twice; state
                    // becomes 0 only if a receiver was registered.
                    if (this.receiver != null) {
                        this.context.unregisterReceiver(this.receiver);
                        this.receiver = null;
                        this.state = 0;
                    }
                    break;
                case 1:
                    if (this.receiver == null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        // Package broadcasts carry a package: URI, so without this data scheme the
                        // filter would match none of them.
                        filter.addDataScheme("package");
                        this.receiver = new PackageReceiver(this);
                        this.context.registerReceiver(
                                this.receiver, filter);
                        this.state = 1;
                    }
                    break;
            }
        }
        return this.state;
    }
}
