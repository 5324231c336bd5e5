/*
 * Watches processes through a LogcatReader, which is started in state 1 and stopped in state 0.
 * The activity manager is fetched the first time the watcher is enabled. A request for state 2
 * only clears resumed, so setState then still returns 0 or 1. isKillerPackage checks a name
 * against the fixed KILLER_PACKAGES list.
 */
package com.ixvatra.security.watcher;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;

final class ProcessWatcher extends Watcher {

    private LogcatReader reader;

    ActivityManager activityManager;

    /**
     * Starts true and, in this class, is cleared only by a request for state 2.
     */
    boolean resumed = true;
    
    ArrayList pendingPackages = new ArrayList();
    
    final static String[] KILLER_PACKAGES = { "com.drarivik.mguardkktv", "com.drarivik.killer" };
    
    public ProcessWatcher(Context context, EventDispatcher listener) {
        super(context, listener);
    }

    /**
     * Stops the reader and then nulls pendingPackages, so the list is unusable after finalization.
     */
    @Override
    public final void finalize() {
        this.setState(0);
        this.pendingPackages.clear();
        this.pendingPackages = null;
    }

    @Override
    public final int setState(int newState) {
        if (newState != this.state) {
            switch (newState) {
                case 0:
                    if (this.reader != null) {
                        this.reader.stopReading();
                        this.reader = null;
                    }
                    this.state = 0;
                    break;
                case 1:
                    if (this.activityManager == null) {
                        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                    }
                    if (this.reader == null) {
                        this.reader = new LogcatReader(this);
                        this.reader.start();
                    }
                    this.state = 1;
                    break;
                // state is not changed here, so the return value stays 0 or 1.
                case 2:
                    this.resumed = false;
                    break;
            }
        }
        return this.state;
    }

    private void startReader() {
        if (this.activityManager == null) {
            this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (this.reader == null) {
            this.reader = new LogcatReader(this);
            this.reader.start();
        }
    }

    private void stopReader() {
        if (this.reader != null) {
            this.reader.stopReading();
            this.reader = null;
        }
    }

    /**
     * Uses exact, case-sensitive equals, so "Com.X" does not match "com.x". A null name throws
     * NullPointerException because the list is non-empty.
     */
    private static boolean isKillerPackage(String packageName) {
        boolean found = false;
        int i = 0;
        if (KILLER_PACKAGES != null) {
            while (i < KILLER_PACKAGES.length) {
                if (packageName.equals(KILLER_PACKAGES[i])) {
                    found = true;
                    break;
                }
                i++;
            }
        }
        return found;
    }
}
