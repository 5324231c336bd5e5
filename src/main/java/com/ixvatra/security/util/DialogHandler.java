/*
 * Runs each button's click listener on the main thread, passing the dialog it was made with and
 * the button constant.
 */
package com.ixvatra.security.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers MyAlertController's button messages: what is the button, obj its click listener.
 */
final class DialogHandler extends Handler {
    private final DialogInterface dialog;

    DialogHandler(DialogInterface dialog) {
        // Because the handler uses the main looper, listeners run on the UI thread whatever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored, and obj must hold an OnClickListener.
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                break;
        }
    }
}
