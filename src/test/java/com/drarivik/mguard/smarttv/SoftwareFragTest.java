/*
 * Tests SoftwareFrag, the software tab of MainActivity. It covers listing installed apps with
 * label and size, uninstalling through the system screen or through the root shell for system
 * software, launching, showing details, the operations dialog and the adapter's bookkeeping of
 * user and system counts. setUp installs three packages plus the app itself into Robolectric's
 * package manager with size stats, and gives one package a launcher activity. It then registers
 * free space on /data, opens the tab and waits until sizes have loaded. Rows are found by package
 * name through the adapter, and press clicks a button on a freshly built row view.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.model.BlockItem;
import com.app.model.IndexedItem;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;
import com.ixvatra.security.util.AppDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoftwareFragTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private ShadowPackageManager spm;
    private SoftwareFrag frag;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        spm = shadowOf(pm);
        addPackage("com.example.notes", "Notes", 0, 3 * 1024 * 1024);
        addPackage("com.example.tvgame", "TV Game", 0, 512 * 1024);
        // FLAG_SYSTEM keeps this package out of the listed apps.
        addPackage("com.example.systemui", "System UI", ApplicationInfo.FLAG_SYSTEM, 1024);
        // The app itself is installed too; every package answers the size query as on a device.
        spm.addPackage(pm.getPackageInfo(activity.getPackageName(), 0), stats(activity.getPackageName(), 2048));
        ComponentName main = new ComponentName("com.example.tvgame", "com.example.tvgame.Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on com.example.tvgame.Main gives TV Game a launch intent for the
        // start button.
        spm.addIntentFilterForActivity(main, filter);

        // The data partition: 2^18 free blocks of 4 KiB.
        ShadowStatFs.registerStats("/data", 1 << 20, 1 << 18, 1 << 18);
        // Opening the software tab puts SoftwareFrag into the details container.
        activity.findViewById(R.id.title_tab_software).performClick();
        frag = (SoftwareFrag) activity.getFragmentManager().findFragmentById(R.id.details);
        // Sizes arrive after the list, so the wait ends only when the adapter exists and the notes
        // row has a non-zero size in getTime. It gives up after at most 500 rounds of 10 ms.
        for (int i = 0; i < 500 && (frag.adapter == null || row("com.example.notes").getTime() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void addPackage(String pkg, String label, int flags, long codeSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added, so every package counts as installed; other flags come
        // from the caller.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        spm.addPackage(info, stats(pkg, codeSize));
    }

    private static PackageStats stats(String pkg, long codeSize) {
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = codeSize;
        // A data size of 100 is added to each code size, so notes totals 3 × 1024 × 1024 + 100 =
        // 3145828 bytes.
        stats.dataSize = 100;
        return stats;
    }

    /**
     * Linear search by package name, which each row keeps in getPhone; returns -1 when the package
     * is not listed.
     */
    private int position(String pkg) {
        for (int i = 0; i < frag.adapter.getCount(); i++) {
            if (pkg.equals(frag.adapter.getItem(i).getItem().getPhone())) return i;
        }
        return -1;
    }

    private BlockItem row(String pkg) {
        int p = position(pkg);
        // Returns null when the package has no row, which the tests use to check removals.
        return p < 0 ? null : frag.adapter.getItem(p).getItem();
    }

    private void press(String pkg, int button) {
        // A new row view is built for the current position with no view to reuse, so its buttons
        // act on that row's item.
        View row = frag.adapter.getView(position(pkg), null, frag.mList);
        row.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAppsUninstallsStartsAndShowsDetails() {
        // Third-party apps listed with label and size (code + data + cache); system apps are not.
        assertEquals(3 * 1024 * 1024 + 100, row("com.example.notes").getTime());
        assertEquals("TV Game", row("com.example.tvgame").getSortKey());
        assertNull(row("com.example.systemui"));
        View notesRow = frag.adapter.getView(position("com.example.notes"), null, frag.mList);
        // 3145828 bytes are shown in megabytes with one decimal, 3.0.
        assertEquals("大小：3.0 M", ((TextView) notesRow.findViewById(R.id.software_size)).getText().toString());
        // Counts notes, tvgame and this app; system UI is not counted.
        assertEquals(3, frag.appCount);
        TextView info = (TextView) frag.getView().findViewById(R.id.file_manager_info);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("机身剩余空间：1.00G"));

        // Uninstall: confirm dialog, OK opens the system uninstall screen, the package goes, the row goes.
        press("com.example.notes", R.id.software_btn_uninstall);
        // The confirm dialog also uses the "Settings" tag.
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Settings");
        confirm.getView().findViewById(R.id.software_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
        // The package is gone before the result arrives, and the row is dropped even though the
        // result is RESULT_CANCELED.
        spm.removePackage("com.example.notes");
        shadowOf(activity).receiveResult(delete, Activity.RESULT_CANCELED, null);
        assertNull(row("com.example.notes"));
        assertEquals(2, frag.adapter.getCount());
        assertEquals(2, frag.appCount);
        // The system count is 0 because system UI was never listed.
        assertEquals(0, frag.appSysCount);

        // Start: the app's launch intent; this app itself is never launched nor offered for uninstall.
        press("com.example.tvgame", R.id.software_btn_start);
        assertEquals("com.example.tvgame", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        press(activity.getPackageName(), R.id.software_btn_start);
        // null means no activity was started for this app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(activity.getPackageName(), R.id.software_btn_uninstall);
        // No confirm dialog is shown for this app.
        assertNull(activity.getFragmentManager().findFragmentByTag("Settings"));

        // Details dialog from the BlockItem.
        press("com.example.tvgame", R.id.software_btn_desc);
        DialogFragment details = (DialogFragment) activity.getFragmentManager().findFragmentByTag("application");
        View view = details.getView();
        assertEquals("名称：TV Game", ((TextView) view.findViewById(R.id.software_detail_label)).getText().toString());
        assertEquals("包名：com.example.tvgame", ((TextView) view.findViewById(R.id.software_detail_package)).getText().toString());
        assertEquals("版本：2.1", ((TextView) view.findViewById(R.id.software_detail_version)).getText().toString());

        // A row click opens the operations list: uninstall, system details, run.
        frag.mList.performItemClick(null, position("com.example.tvgame"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The operations list lives in the latest dialog; findList digs it out of the decor view.
        ListView items = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(3, items.getCount());
        // Item 1 is system details, which opens the settings screen for the package.
        items.performItemClick(null, 1, 1);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.tvgame", settings.getDataString());
    }

    @After
    public void leaveRoot() {
        // Resets the SuExec singleton so a root session from one test does not reach the next.
        SuExec.getInstance().leaveRoot();
    }

    @Test
    public void systemSoftwareRemovedThroughRootShell() throws Exception {
        // The root shell is fake-su on a temp "device"; the system app's APK and data dir lie there.
        SuExec.getInstance().leaveRoot();
        File device = tmp.newFolder("device");
        File apk = new File(device, "system/app/Clock.apk");
        File data = new File(device, "data/data/com.example.clock");
        apk.getParentFile().mkdirs();
        Files.writeString(apk.toPath(), "apk");
        // The data directory has a subdirectory, so removing it must remove its content too.
        new File(data, "databases").mkdirs();
        activity.getSharedPreferences(Config.PREFERENCES, 0).edit().putString("su_command",
                "sh " + new File("stubs/fake-su.sh").getAbsolutePath() + " " + device.getPath()).commit();

        // The larger program's part: a system app handed to the list.
        BlockItem clock = new BlockItem();
        clock.setPhone("com.example.clock");
        clock.setSortKey("Clock");
        // The remark holds the APK path and the title holds the data directory, the two paths the
        // root shell is expected to remove.
        clock.setRemark(apk.getPath());
        clock.setTitle(data.getPath());
        // Sending ADAPTER_CONTENT_NOTIFY with the item as its object adds the row once the looper
        // runs.
        frag.handler.sendMessage(frag.handler.obtainMessage(SoftwareFrag.ADAPTER_CONTENT_NOTIFY, clock));
        shadowOf(Looper.getMainLooper()).idle();
        // The row added this way is expected with index 1.
        assertEquals(1, frag.adapter.getItem(position("com.example.clock")).getIndex());

        // The user's uninstall: confirm, then the system-software dialog's OK.
        press("com.example.clock", R.id.software_btn_uninstall);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Settings");
        confirm.getView().findViewById(R.id.software_confirm_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertFalse(data.exists());
        // Another row selected meanwhile stays.
        frag.mList.performItemClick(null, position("com.example.notes"), 0);

        // The check runs delayed on its own thread, then the main handler drops the row.
        for (int i = 0; i < 300 && row("com.example.clock") != null; i++) {
            // idleFor moves the main looper clock on by 100 ms so delayed messages come due, and
            // the sleep gives the check's thread time; the loop runs at most 300 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(row("com.example.clock"));
        assertNotNull(row("com.example.notes"));
        assertEquals(activity.getString(R.string.toast_system_software_uninstall_successed),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search of the view tree for the first ListView; returns null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void deleteItemCountsPositionsBeyondAppCountAsSystem() {
        // Three rows with indexes 2, 1 and 1, put into a PackageListAdapter built on this frag,
        // whose counts it updates.
        ArrayList rows = new ArrayList();
        rows.add(new IndexedItem(2, new BlockItem()));
        rows.add(new IndexedItem(1, new BlockItem()));
        rows.add(new IndexedItem(1, new BlockItem()));
        SoftwareFrag.PackageListAdapter adapter = frag.new PackageListAdapter(rows);
        // One user app and two system apps, so position 0 is a user position and positions 1 and 2
        // are system positions.
        frag.appCount = 1;
        frag.appSysCount = 2;
        // Position 1 is not below appCount 1, so appSysCount drops from 2 to 1 and appCount stays.
        adapter.deleteItem(1);
        assertEquals(1, frag.appCount);
        assertEquals(1, frag.appSysCount);
        // Position 0 is below appCount 1, so appCount drops to 0 and appSysCount stays 1.
        adapter.deleteItem(0);
        assertEquals(0, frag.appCount);
        assertEquals(1, frag.appSysCount);
        // Two of the three rows are gone.
        assertEquals(1, adapter.getCount());
    }
}
