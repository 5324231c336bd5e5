package com.ixvatra.security.util;

import android.content.DialogInterface;

final class NoOpButtonListener implements DialogInterface.OnClickListener {
    private DialogButtonAction callback;

    NoOpButtonListener(DialogButtonAction callback) {
        this.callback = callback;
    }

    /**
     * Nothing runs here; the AlertDialog closes itself after the click.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
