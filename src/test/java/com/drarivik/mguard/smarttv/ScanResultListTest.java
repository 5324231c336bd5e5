/*
 * Exercises the threat list after an offline scan that finds two malware files: one installed
 * package and one loose APK on external storage. Verdicts are seeded into the local VirusDb, and
 * the loose APK is a real archive built with aapt. Root actions run through a su_command pointing
 * at stubs/fake-su.sh over a temp device folder that holds a packages list. The test deletes the
 * loose file from its detail screen, toggles select all and cleans the rest through the root
 * shell. It then checks the clear result screen and the way back to the scan panel.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;
import com.ixvatra.security.lookup.VirusDb;
import com.ixvatra.security.model.RiskItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanResultListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void leaveRoot() {
        // SuExec is a singleton, so a root session opened here would otherwise carry into later
        // tests in the same process.
        SuExec.getInstance().leaveRoot();
    }

    /**
     * Stores a verdict of score 6 for the file's MD5 in the VirusDb opened with false, then closes
     * it.
     */
    private static void markMalware(Context context, File file, String summary) {
        RiskItem item = new RiskItem();
        item.title = ScanMainLeftTest.md5(file);
        item.score = 6;
        item.summary = summary;
        VirusDb db = new VirusDb(context, false);
        db.save(item);
        db.close();
    }

    /** A real archive on the external storage, packed by aapt. */
    private static File makeApk(File apk, String pkg) throws Exception {
        // A new temp directory per call holds only the manifest that aapt packs.
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\"><application android:label=\"Loose\"/></manifest>");
        // aapt must be on the PATH and the framework resources must exist at that path; otherwise
        // the process fails to start or exits non-zero.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // Reading the merged output to its end keeps aapt from blocking on a full pipe before
        // waitFor.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return apk;
    }

    @Test
    public void detailDeletesLooseApkAndCleanUninstallsWithRoot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // offline: the verdicts come from the local malware database
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File device = tmp.newFolder("device");
        // The device's package list; cleaning is expected to remove this line.
        Files.writeString(new File(device, "packages").toPath(), "com.example.bad\n");
        // The installed app's package file lies inside the device folder, so its removal through
        // the root shell shows up as the file disappearing.
        File installed = ScanMainLeftTest.install(new File(device, "bad.apk"), "com.example.bad", "bad body", 0);
        // External storage must be mounted before the storage path is asked for and the loose APK
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(ExternalStorageHelper.getInstance(app).getFirstStoragePath());
        root.mkdirs();
        File loose = makeApk(new File(root, "loose.apk"), "org.example.loose");
        markMalware(app, installed, "Trojan.Bad");
        markMalware(app, loose, "Trojan.Loose");
        // The root shell command runs the script with the device folder as its argument.
        app.getSharedPreferences(Config.PREFERENCES, 0).edit().putString("su_command",
                "sh " + new File("stubs/fake-su.sh").getAbsolutePath() + " " + device.getPath()).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turns on sdcard scanning so the loose APK under the storage root is part of the scan.
        activity.setScanSdcard(true);
        ScanMainLeft left = ScanMainLeftTest.scan(activity);
        assertEquals(2, activity.virusCount);
        left.getView().findViewById(R.id.scan_handle_button).performClick();
        ScanResultList list = (ScanResultList) activity.getFragmentManager().findFragmentById(R.id.scan_details);
        ListView rows = list.getListView();
        // One row per threat.
        assertEquals(2, rows.getCount());

        // a threat's detail: name and verdict; its delete removes the loose file and the row
        rows.performItemClick(null, 1, 1);
        AntivirusDetailFragment detail = (AntivirusDetailFragment) activity.getFragmentManager()
                .findFragmentById(R.id.scan_details);
        assertEquals("Loose", ((TextView) detail.getView().findViewById(R.id.antivirus_name)).getText().toString());
        assertEquals("Trojan.Loose", ((TextView) detail.getView().findViewById(R.id.antivirus_sub_name)).getText().toString());
        detail.getView().findViewById(R.id.uninstall_btn).performClick();
        assertFalse(loose.exists());
        list = (ScanResultList) activity.getFragmentManager().findFragmentById(R.id.scan_details);
        // After the delete the list holds only the installed threat.
        assertEquals(1, list.getListView().getCount());

        // select all toggles every row off, then on again
        list.getView().findViewById(R.id.btn_select_all).performClick();
        assertTrue(list.getCheckedItemsPositions().isEmpty());
        list.getView().findViewById(R.id.btn_select_all).performClick();
        // The remaining row is checked again, so clean acts on the installed package.
        assertEquals(1, list.getCheckedItemsPositions().size());

        list.getView().findViewById(R.id.btn_clean).performClick();
        // Idling lets the clean run and the result fragment replace the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(installed.exists());
        // The script removed the package's line, leaving the list empty.
        assertEquals("", Files.readString(new File(device, "packages").toPath()).trim());
        assertEquals(0, activity.mMalwareFiles.size());
        Fragment result = activity.getFragmentManager().findFragmentById(R.id.scan_details);
        assertTrue(result instanceof VirusClearResultFragment);
        TextView text = (TextView) result.getView().findViewById(R.id.security_main_text_scanning_result);
        // The count in the text is 2, the threats of the whole scan, although one was already
        // deleted by hand; the two strings are joined with a full-width comma.
        assertEquals(activity.getString(R.string.security_trojan_param, 2) + "，"
                + activity.getString(R.string.security_result_cleaned), text.getText().toString());
        // leaving the list mounted /system read-only again, on the stand-in device only
        assertEquals("/system ro", Files.readString(new File(device, "mounts").toPath()).trim());

        // Return puts the scan panel back in scan_details.
        result.getView().findViewById(R.id.security_return_scan_button).performClick();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.scan_details) instanceof ScanMainLeft);
    }
}
