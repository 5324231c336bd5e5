/*
 * Base for every watcher: it keeps the context and the EventDispatcher to report to, plus a state
 * that starts at 0 and that subclasses change only through setState.
 */
package com.ixvatra.security.watcher;

import android.content.Context;

abstract class Watcher {
    
    protected Context context;
    
    protected EventDispatcher listener;
    
    private final static int STATE_IDLE = 0;
    
    private final static int STATE_ENABLED = 1;
    
    private final static int STATE_ACTIVE = 2;
    
    protected int state;
    
    public Watcher(Context context, EventDispatcher listener) {
        this.context = context;
        this.listener = listener;
        this.state = STATE_IDLE;
    }
    
    private int getState() {
        return this.state;
    }
    
    /**
     * enable asks the subclass for state 1 and reports whether it got there; disable does the same
     * for 0.
     */
    public final boolean enable() {
        return this.setState(STATE_ENABLED) == STATE_ENABLED;
    }
    
    public final boolean disable() {
        return this.setState(STATE_IDLE) == STATE_IDLE;
    }
    
    /**
     * True only in state 1, so a watcher in state 2 counts as not active.
     */
    public final boolean isActive() {
        return this.state == STATE_ENABLED;
    }
    
    /**
     * Must return the state actually reached, because enable and disable compare that value with
     * the one they requested.
     */
    public abstract int setState(int newState);
}
