package com.ixvatra.security.util;

import android.view.View;

import com.ixvatra.security.ui.ConfirmDialog;

/**
 * Calls the right action first, then dismisses the dialog it was built for.
 */
final class NegativeDismissListener implements View.OnClickListener {
    private ButtonActions action;
    private ConfirmDialog dialog;

    NegativeDismissListener(ButtonActions action, ConfirmDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.action.rightbtn();
        this.dialog.dismiss();
    }
}
