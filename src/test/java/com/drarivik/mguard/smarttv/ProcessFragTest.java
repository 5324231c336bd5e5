/*
 * Tests the process tab. The first test installs four packages, reports five running processes
 * including this app's own, feeds top output from a file and opens the tab. It checks the filtered
 * list, the memory and CPU header, the CPU sort order, a row's texts, a single kill by button,
 * clear-all with its stored time, memory and dialog, and a second round after the activity is
 * restarted. The second test sorts four entries with each comparator and order constant and checks
 * that the entries of priority 2 come before the one of priority 4 every time. The expected texts
 * are the tab's Chinese strings.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;
import com.ixvatra.security.model.ScanEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessFragTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsKillsOneAndClearsAll() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        addPackage(activity, "com.example.user", "Alpha", 0);
        addPackage(activity, "com.example.other", "Beta", 0);
        addPackage(activity, "com.example.sys", "System Thing", ApplicationInfo.FLAG_SYSTEM);
        addPackage(activity, "com.android.systemui", "System UI", ApplicationInfo.FLAG_SYSTEM);
        List<RunningAppProcessInfo> running = new ArrayList<>();
        // PIDs follow the name order: user 100, other 101, sys 102, systemui 103 and this app 104;
        // the top lines use the same PIDs.
        int pid = 100;
        for (String name : new String[] {"com.example.user", "com.example.other", "com.example.sys",
                "com.android.systemui", activity.getPackageName()}) {
            // Each process lists its own name as its only package.
            running.add(new RunningAppProcessInfo(name, pid++, new String[] {name}));
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(running);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 shifted left by 20 is 512 MiB in bytes, shown as 512.00M below.
        memory.availMem = 512L << 20;
        shadowOf(am).setMemoryInfo(memory);
        // The device's top, as the stand-in here: a file of its output, printed by cat.
        File top = tmp.newFile("top.txt");
        Files.write(top.toPath(), Arrays.asList(
                "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name",
                "  100  0  12% S    10 100000K  20000K  fg u0_a1    com.example.user",
                "  101  0   3% S    10 100000K   4000K  fg u0_a2    com.example.other",
                "  102  0   5% S    10 100000K   8000K  fg system   com.example.sys"));
        SharedPreferences prefs = activity.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putString("top_command", "cat " + top.getAbsolutePath()).commit();

        activity.findViewById(R.id.title_tab_process).performClick();
        ProcessFrag frag = (ProcessFrag) activity.getFragmentManager().findFragmentById(R.id.details);
        // Loading is asynchronous; kill_all being set and clickable is taken as the sign it
        // finished, waited for up to about five seconds.
        for (int i = 0; i < 500 && (frag.kill_all == null || !frag.kill_all.isClickable()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Excluded (process_no_packagename, exact names; this app among them) and own packages are
        // not listed.
        ListView list = frag.mList;
        // Of the five processes, systemui and this app are left out, leaving user, other and sys.
        assertEquals(3, list.getCount());
        assertFalse(frag.isKillable(activity.getPackageName()));
        // A name that only starts with an excluded name stays killable, because the exclusion
        // matches whole names.
        assertTrue(frag.isKillable("com.android.systemui.tv"));
        // Free memory from the system, total from this machine's /proc/meminfo (kB).
        String memTotal = Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).replaceAll("\\D", "");
        String total = String.format("%.2fG", Long.parseLong(memTotal) / 1048576.0);
        TextView current = (TextView) frag.getView().findViewById(R.id.layout_memory_current);
        // CPU 20% matches 12 + 3 + 5 from the top file.
        assertEquals("可用内存：512.00M/" + total + " CPU占用：20%", current.getText().toString());
        TextView lastDone = (TextView) frag.getView().findViewById(R.id.layout_memory_last_done);
        assertEquals("尚未清理过进程", lastDone.getText().toString());

        // The sort menu that the tab registers: CPU descending, then ascending; users before system.
        Menu menu = new RoboMenu(activity);
        // The menu is built through the activity, as the options panel would build it, so its sort
        // items are the ones the tab registered.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // The first CPU sort is descending (Alpha 12% before Beta 3%) and a second press flips it
        // to ascending; System Thing stays last both times as a system process.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_sort_cpu));
        assertEquals(Arrays.asList("Alpha", "Beta", "System Thing"), names(frag));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_sort_cpu));
        assertEquals(Arrays.asList("Beta", "Alpha", "System Thing"), names(frag));

        // Position 1 after the ascending sort is Alpha; its 20000K of RSS / 1024 = 19.53, shown as
        // 19.5MB.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("用户进程", ((TextView) row.findViewById(R.id.proc_type_text)).getText().toString());
        assertEquals("CPU：12%", ((TextView) row.findViewById(R.id.cpu_size_text)).getText().toString());
        assertEquals("内存：19.5MB", ((TextView) row.findViewById(R.id.mem_size_text)).getText().toString());

        // One killed by its row button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.kill_bt).performClick();
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(Arrays.asList("Alpha", "System Thing"), names(frag));
        assertEquals("已清理1个进程，释放内存3.9MB", ShadowToast.getTextOfLatestToast());

        // Clear all: the rest killed, the time and size stored, the dialog and last-clear line shown.
        long before = System.currentTimeMillis();
        // Alpha (20000K) and System Thing (8000K) remain: 28000K / 1024 = 27.34MB, and sys is the
        // last package killed.
        frag.kill_all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals("com.example.sys", shadowOf(am).getBackgroundPackage());
        assertTrue(prefs.getLong("cleartime", 0) >= before);
        // (20000K + 8000K) of top's memory, as the tab counts it.
        assertEquals("27.34MB", prefs.getString("clearmemory", null));
        assertTrue(lastDone.getText().toString(), lastDone.getText().toString().startsWith("上次清理："));
        // The result dialog is found by its fragment tag, Settings.
        KilledProcessInfoDialogFragment dialog = (KilledProcessInfoDialogFragment)
                activity.getFragmentManager().findFragmentByTag("Settings");
        TextView message = (TextView) dialog.getDialog().findViewById(R.id.pm_killed_message);
        assertEquals("本次共清理2个进程，释放内存27.34M", message.getText().toString());
        // Pressing OK dismisses it; after the looper drains, the fragment is no longer added.
        dialog.getDialog().findViewById(R.id.pm_killed_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());

        // Back on the tab the list loads again; a long-click kill and a second clear-all count
        // only the memory that they free themselves.
        controller.pause().stop().start().resume();
        for (int i = 0; i < 500 && !loaded(frag); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int alpha = names(frag).indexOf("Alpha");
        list.getOnItemLongClickListener().onItemLongClick(list, null, alpha, alpha);
        // The long-click counts only Alpha's 19.5MB; the clear-all that follows stores 11.72MB,
        // which is Beta 4000K + sys 8000K = 12000K / 1024, not a running total.
        assertEquals("已清理1个进程，释放内存19.5MB", ShadowToast.getTextOfLatestToast());
        frag.kill_all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11.72MB", prefs.getString("clearmemory", null));
        dialog = (KilledProcessInfoDialogFragment) activity.getFragmentManager().findFragmentByTag("Settings");
        message = (TextView) dialog.getDialog().findViewById(R.id.pm_killed_message);
        assertEquals("本次共清理2个进程，释放内存11.72M", message.getText().toString());
    }

    @Test
    public void comparatorsPutUsersFirstThenOrderByKey() {
        // The fragment is never attached; each comparator is given it, and orderName is set per
        // case.
        ProcessFrag frag = new ProcessFrag();
        // Aardvark has priority 4 and is expected last in every order; the other three have
        // priority 2.
        List<ScanEntry> entries = new ArrayList<>(Arrays.asList(entry("beta", 2, 3, 100),
                entry("Alpha", 2, 12, 50), entry("Aardvark", 4, 50, 999), entry("Gamma", 2, 7, 300)));
        Object[][] cases = {
            {ProcessFrag.ORDER_NAME_ASC, new NameComparator(frag), "Alpha beta Gamma Aardvark"},
            {ProcessFrag.ORDER_NAME_DESC, new NameComparator(frag), "Gamma beta Alpha Aardvark"},
            {ProcessFrag.ORDER_CPU_ASC, new CPUComparator(frag), "beta Gamma Alpha Aardvark"},
            {ProcessFrag.ORDER_CPU_DESC, new CPUComparator(frag), "Alpha Gamma beta Aardvark"},
            {ProcessFrag.ORDER_MEM_ASC, new MemoryComparator(frag), "Alpha beta Gamma Aardvark"},
            {ProcessFrag.ORDER_MEM_DESC, new MemoryComparator(frag), "Gamma beta Alpha Aardvark"},
        };
        for (Object[] c : cases) {
            // Name order ignores case: beta falls between Alpha and Gamma, where a plain String
            // compare would put it after Gamma. The list is re-sorted in place each round, and no
            // keys tie.
            frag.orderName = (Integer) c[0];
            Collections.sort(entries, (Comparator) c[1]);
            List<String> names = new ArrayList<>();
            for (ScanEntry e : entries) names.add(e.getName());
            assertEquals("order " + c[0], c[2], String.join(" ", names));
        }
    }

    /**
     * Counts as reloaded only when all three rows are back and each has a non-zero size, that is,
     * the memory from top has been filled in.
     */
    private static boolean loaded(ProcessFrag frag) {
        if (frag.mList.getCount() != 3) return false;
        for (Object e : frag.adapter.getModels()) {
            if (((ScanEntry) e).getSize() == 0) return false;
        }
        return true;
    }

    private static List<String> names(ProcessFrag frag) {
        List<String> names = new ArrayList<>();
        for (Object e : frag.adapter.getModels()) names.add(((ScanEntry) e).getName());
        return names;
    }

    /**
     * setModifiedTime carries the CPU value and setSize the memory, matching the CPU and memory
     * orders checked above.
     */
    private static ScanEntry entry(String name, int priority, long cpu, long size) {
        ScanEntry e = new ScanEntry();
        e.setName(name);
        e.priority = priority;
        e.setModifiedTime(cpu);
        e.setSize(size);
        return e;
    }

    /**
     * nonLocalizedLabel gives the name the list shows; the flags make it a system or a user
     * process.
     */
    private static void addPackage(Context context, String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
