/*
 * Checks that ProtectionStats reports a first install on the first isFirstInstall call only, also
 * when read through a second getInstance call, and that the install count follows the package
 * event count.
 */
package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectionStatsTest {

    @Test
    public void firstInstallOnlyOnceAndInstallsArePackageEvents() {
        Context context = RuntimeEnvironment.getApplication();
        ProtectionStats stats = ProtectionStats.getInstance(context);
        assertTrue(stats.isFirstInstall());
        assertFalse(stats.isFirstInstall());
        assertFalse(ProtectionStats.getInstance(context).isFirstInstall());

        // Adding 2 to the package event count gives an install count of 2 when read through a
        // fresh getInstance.
        stats.setPackageEventCount(stats.getPackageEventCount() + 2);
        assertEquals(2, ProtectionStats.getInstance(context).getInstallCount());
    }
}
