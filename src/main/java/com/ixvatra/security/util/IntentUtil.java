package com.ixvatra.security.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents for the system screens the app opens.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * The system's details screen of the given package ("package:" URI).
     */
    public static Intent getAppDetailsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
    }
}
