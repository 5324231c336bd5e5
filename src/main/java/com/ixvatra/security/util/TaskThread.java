/*
 * Runs a Task, a ResultTask or both on a background thread, then posts a Message to the given
 * Handler so the outcome reaches that Handler's thread. The message's what is the id given at
 * construction, -1 by default, and obj carries the computed value only when a ResultTask was set.
 * An exception from either task is caught and the message is still sent.
 */
package com.ixvatra.security.util;

import android.os.Handler;
import android.os.Message;

public final class TaskThread extends Thread {
    private Task action;
    private ResultTask task;
    private Handler handler;
    private int what;
    private Callback callback;

    /**
     * Returns a fresh NoOpTask; no thread is created or started.
     */
    public static Task create() {
        return new NoOpTask();
    }

    private TaskThread(Handler handler) {
        this(null, handler);
    }

    private TaskThread(Task action, Handler handler) {
        this(action, handler, -1);
    }

    private TaskThread(Handler handler, int what) {
        this.action = null;
        this.task = null;
        this.handler = handler;
        this.what = what;
        this.callback = null;
    }

    /**
     * Only public constructor; task stays null, so the posted message carries what alone.
     */
    public TaskThread(Task action, Handler handler, int what) {
        this.action = action;
        this.handler = handler;
        this.what = what;
        this.callback = null;
    }

    private TaskThread(Task action, Handler handler, int what, Callback callback) {
        this.action = action;
        this.handler = handler;
        this.what = what;
        this.callback = callback;
    }

    private TaskThread(ResultTask task, Handler handler, int what) {
        this.task = task;
        this.action = null;
        this.handler = handler;
        this.what = what;
        this.callback = null;
    }

    @Override
    public final void run() {
        Object obj = null;
        // Both calls share one try, so if action throws, task is skipped and obj stays null.
        try {
            if (this.action != null) {
                this.action.execute();
            }
            if (this.task != null) {
                obj = this.task.compute();
            }
        } catch (Exception e) {
            // The stack trace is printed only when no callback is set.
            if (this.callback == null) {
                e.printStackTrace();
            }
        }
        // Sent even after a failure, so the handler must accept a null obj; an Error thrown by a
        // task is not caught and skips the message.
        Message m = new Message();
        m.what = this.what;
        if (this.task != null) {
            m.obj = obj;
        }
        // With no handler the work still runs but no message is posted.
        if (this.handler != null) {
            this.handler.sendMessage(m);
        }
    }
}
