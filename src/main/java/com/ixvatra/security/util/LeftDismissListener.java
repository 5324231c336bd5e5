/*
 * Click handler for ConfirmDialog's left button: it runs leftbtn first and then dismisses, so the
 * action still sees the dialog open, and if leftbtn throws the dialog stays up.
 */
package com.ixvatra.security.util;

import android.view.View;

import com.ixvatra.security.ui.ConfirmDialog;

final class LeftDismissListener implements View.OnClickListener {
    private ButtonActions action;
    private ConfirmDialog dialog;

    LeftDismissListener(ButtonActions action, ConfirmDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.action.leftbtn();
        this.dialog.dismiss();
    }

}
