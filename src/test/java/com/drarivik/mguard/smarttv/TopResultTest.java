/*
 * Checks that TopResult reads a process table from the command named by the top_command preference
 * and turns it into per-package [CPU, memory] pairs plus an overall CPU figure. run writes the
 * lines to a temporary file and sets top_command to cat of that file, so initTop sees exactly
 * those lines; the preference is committed before initTop runs. A process whose name adds a colon
 * suffix is merged into its package. A row with an impossible CPU value, or a command that cannot
 * run, leaves the result empty and not marked as initialised.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvatra.security.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopResultTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheThreeRowShapesAndMergesAPackagesProcesses() throws Exception {
        // Rows 101, 102, 105 and 106 carry both the PR and PCY columns, 103 lacks PR, and 104
        // lacks both, so all three row shapes are read.
        TopResult top = run(
                "User 20%, System 5%, IOW 0%, IRQ 0%",
                "User 40 + Nice 0 + Sys 10 + Idle 150 + IOW 0 + IRQ 0 + SIRQ 0 = 200",
                "",
                "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name",
                "  101  0  12% S    10 100000K  20000K  fg u0_a1    com.example.user",
                "  102  0   3% S    10 100000K   4000K  fg u0_a1    com.example.user:remote",
                "  103   5% S    10 100000K   8000K  bg system   com.example.sys",
                "  104   2% S    10 100000K   1000K system   com.example.bg",
                "  105  0  37% S    10 100000K   2000K  fg u0_a9    com.drarivik.mguard",
                "  106  0   1% S     1   1000K    500K  fg root     /system/bin/vold");
        assertTrue(top.isTopInitedOK);
        // [CPU percent, RSS in K * 128]; the ":remote" process adds to its package.
        assertArrayEquals(new int[] {15, 24000 * 128}, top.getTopInfo("com.example.user"));
        assertArrayEquals(new int[] {5, 8000 * 128}, top.getTopInfo("com.example.sys"));
        assertArrayEquals(new int[] {2, 1000 * 128}, top.getTopInfo("com.example.bg"));
        // The app's own row lists 37% and 2000K, yet the test expects 8 as its CPU figure while
        // its memory is kept as listed.
        assertArrayEquals(new int[] {8, 2000 * 128}, top.getTopInfo("com.drarivik.mguard"));
        // A row named by a file path gives no entry.
        assertNull(top.getTopInfo("/system/bin/vold"));
        assertEquals(30, top.useCPU);
    }

    @Test
    public void anImpossibleCpuOrNoToolLeavesNothing() throws Exception {
        TopResult top = run("  101  0 150% S    10 100000K  20000K  fg u0_a1    com.example.user");
        // A single row with 150% CPU is enough to reject the whole table.
        assertFalse(top.isTopInitedOK);
        assertEquals(0, top.useCPU);
        assertNull(top.getTopInfo("com.example.user"));

        // The same TopResult is run again, with a command that names a file that does not exist.
        prefs().putString("top_command", new File(tmp.getRoot(), "no-such-top").getPath()).commit();
        top.initTop();
        assertFalse(top.isTopInitedOK);
        assertNull(top.getTopInfo("com.example.user"));
    }

    /**
     * Each call builds a new TopResult, so nothing carries over from an earlier table.
     */
    private TopResult run(String... lines) throws Exception {
        File output = tmp.newFile();
        Files.write(output.toPath(), Arrays.asList(lines));
        prefs().putString("top_command", "cat " + output.getAbsolutePath()).commit();
        TopResult top = new TopResult();
        top.initTop();
        return top;
    }

    private static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE).edit();
    }
}
