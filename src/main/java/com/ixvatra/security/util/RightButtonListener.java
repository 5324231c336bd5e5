/*
 * Adapts an AlertDialog button click to ButtonActions.rightbtn, ignoring the dialog and button
 * index; the dialog closes itself afterwards.
 */
package com.ixvatra.security.util;

import android.content.DialogInterface;

final class RightButtonListener implements DialogInterface.OnClickListener {
    private ButtonActions action;

    RightButtonListener(ButtonActions action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.action.rightbtn();
    }
}
