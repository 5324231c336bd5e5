package com.ixvatra.security.download;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Prepares the update side of the protection when the service starts.
 */
public final class SecurityController {

    private static final SecurityController INSTANCE = new SecurityController();

    public static SecurityController getInstance() {
        return INSTANCE;
    }

    /** Makes UpdateSource ready for the update tasks. */
    public void init() {
        UpdateSource.getInstance().init(MoSecurityApplication.getContext());
    }
}
