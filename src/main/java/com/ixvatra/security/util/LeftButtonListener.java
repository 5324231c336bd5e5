/*
 * Adapts an AlertDialog button click to ButtonActions.leftbtn, ignoring which dialog and button
 * fired it; AlertDialog dismisses itself afterwards.
 */
package com.ixvatra.security.util;

import android.content.DialogInterface;

final class LeftButtonListener implements DialogInterface.OnClickListener {
    private ButtonActions action;

    LeftButtonListener(ButtonActions action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.action.leftbtn();
    }
}
