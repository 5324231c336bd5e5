package com.ixvatra.security.util;

import android.content.DialogInterface;

final class NoOpButtonListener implements DialogInterface.OnClickListener {
    private ButtonActions callback;

    NoOpButtonListener(ButtonActions callback) {
        this.callback = callback;
    }

    /**
     * Runs the left action; the dialog closes itself after the click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.leftbtn();
    }
}
