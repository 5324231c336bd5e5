/*
 * Checks that VirusDb keeps a saved RiskItem across close and reopen under its MD5, and replaces
 * it when the same MD5 is saved again. It also checks that the store opened with true does not see
 * rows saved with false.
 */
package com.ixvatra.security.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixvatra.security.model.RiskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirusDbTest {

    private static final String MD5 = "0123456789abcdef0123456789abcdef";

    @Test
    public void savedVerdictIsReadBackReplacedAndKeptApart() {
        Context app = RuntimeEnvironment.getApplication();
        RiskItem item = new RiskItem();
        // title carries the MD5 key that findByMd5 matches.
        item.title = MD5;
        item.score = 6;
        item.level = 2;
        item.summary = "Trojan.X";
        item.detail = "sends texts";
        item.extra = "x";
        VirusDb malware = new VirusDb(app, false);
        malware.save(item);
        malware.close();

        // A new instance reads the row back, so the save reached storage and not just this object.
        VirusDb reopened = new VirusDb(app, false);
        RiskItem found = reopened.findByMd5(MD5);
        assertEquals(MD5, found.title);
        assertEquals(6, found.score);
        assertEquals(2, found.level);
        assertEquals("Trojan.X", found.summary);
        assertEquals("sends texts", found.detail);
        assertEquals("x", found.extra);
        assertNull(reopened.findByMd5("ffffffffffffffffffffffffffffffff"));

        item.score = 3;
        item.summary = "later";
        // Saving the same MD5 again replaces score and summary in place.
        reopened.save(item);
        assertEquals(3, reopened.findByMd5(MD5).score);
        assertEquals("later", reopened.findByMd5(MD5).summary);
        reopened.close();

        // The store opened with true stays empty for this MD5.
        VirusDb white = new VirusDb(app, true);
        assertNull(white.findByMd5(MD5));
        white.close();
    }
}
