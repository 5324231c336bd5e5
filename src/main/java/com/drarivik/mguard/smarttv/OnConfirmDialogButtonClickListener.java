package com.drarivik.mguard.smarttv;

import android.os.Bundle;

/**
 * Listen for confirm dialog button.
 *
 */
public interface OnConfirmDialogButtonClickListener {
    
    /**
     * Called when the cancel button is pressed, with the dialog's data bundle.
     */
    public void doCancel(final Bundle data);
    
    public void doConfirm(final Bundle data);
}
