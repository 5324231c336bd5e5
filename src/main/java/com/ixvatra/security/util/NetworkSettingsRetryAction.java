/*
 * Left-button action that behaves like NetworkSettingsAction: it opens the same settings activity
 * or shows the same toast when it is absent, and right does nothing.
 */
package com.ixvatra.security.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.drarivik.mguardkktv.R;

final class NetworkSettingsRetryAction implements ButtonActions {
    private Context context;

    NetworkSettingsRetryAction(Context context) {
        this.context = context;
    }

    @Override
    public final void leftbtn() {
        try {
            Intent intent = new Intent();
            // Same explicit component as NetworkSettingsAction, so a change of target has to be
            // made in both classes.
            intent.setComponent(new ComponentName("com.konka.systemsetting","com.konka.systemsetting.MainActivity"));
            this.context.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            // Only ActivityNotFoundException is caught; other exceptions from startActivity reach
            // the click handler.
            Toast.makeText(this.context, R.string.update_dlg_no_network_setting, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void rightbtn() {
    }
}
