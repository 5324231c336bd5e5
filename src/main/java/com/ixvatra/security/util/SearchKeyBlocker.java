package com.ixvatra.security.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consume the search key so it does not reach the dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        // All other keys fall through to the dialog's default handling.
        return false;
    }
}
