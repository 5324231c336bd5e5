/*
 * Drives a full scan from MainActivity's scan panel against installed apps whose package files are
 * temp files, with cloud verdicts served by a StandInServer. The static helpers install, md5 and
 * scan are shared with the other scan tests. install registers a package with Robolectric's
 * package manager and points its sourceDir at a chosen file. md5 gives the key that seeded
 * verdicts use. scan presses start and pumps the main looper until the button is enabled again.
 * After the scan, the test checks the malware list, the result groups, the detail screen and the
 * handle button.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.hoi.antivirus.AntiVirusFunc;
import com.ixvatra.security.Config;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanMainLeftTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    /** An installed app whose package file is a file with the given content. */
    static File install(File file, String pkg, String content, int flags) throws Exception {
        // The content decides the MD5, so packages with different content can get different
        // verdicts.
        Files.writeString(file.toPath(), content);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.setLongVersionCode(35);
        info.requestedPermissions = new String[] { "android.permission.INTERNET" };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.flags = flags;
        // sourceDir and publicSourceDir both point at the file, so a scan hashes this file
        // whichever of the two paths it reads.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return file;
    }

    static String md5(File file) {
        // The MD5 comes from AntiVirusFunc, so seeded keys are computed by the same routine the
        // test relies on for the scanned files.
        return new AntiVirusFunc().getFileMd5(file.getPath());
    }

    /** Runs the main looper until the scan button is enabled again (the scan is done). */
    static ScanMainLeft scan(Activity activity) throws Exception {
        ScanMainLeft left = (ScanMainLeft) activity.getFragmentManager().findFragmentById(R.id.scan_details);
        View start = left.getView().findViewById(R.id.scan_start_button);
        // The loop waits at most 1000 rounds of 10 ms, about 10 s. Sleeping lets background work
        // progress, and idling delivers what it posts to the main looper.
        start.performClick();
        for (int i = 0; i < 1000 && !start.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the scan has not finished in the time allowed.
        assertTrue(start.isEnabled());
        return left;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void scanFindsCloudMalwareAndClearsCleanApp() throws Exception {
        File bad = install(tmp.newFile("bad.apk"), "com.example.bad", "malware body", 0);
        File good = install(tmp.newFile("good.apk"), "com.example.good", "clean body", 0);
        File folder = tmp.newFolder("server");
        Files.writeString(new File(folder, "cloud.txt").toPath(),
                md5(bad) + " 6 Trojan.Fake\n" + md5(good) + " 0 clean\n");
        server = StandInServer.start(folder, 0);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Config.PREFERENCES, 0).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();

        // setup takes the activity through create, start and resume, so the scan panel fragment
        // exists before scan looks it up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanMainLeft left = scan(activity);

        // Only the package the cloud scored 6 counts as malware.
        assertEquals(1, activity.mMalwareFiles.size());
        assertEquals(1, activity.virusCount);
        AppMettle found = (AppMettle) activity.mMalwareFiles.get(0);
        assertEquals("com.example.bad", found.mAppInfo.packageName);
        assertEquals("Trojan.Fake", found.mMalwareModel.summary);
        ExpandableListAdapter groups = ((ExpandableListView) left.getView().findViewById(R.id.scan_result_list))
                .getExpandableListAdapter();
        // Every scanned package is expected in group 0 or group 3, so the two child counts add up
        // to apkCount.
        assertEquals(activity.apkCount, groups.getChildrenCount(0) + groups.getChildrenCount(3));
        boolean goodSafe = false;
        // Looks for the clean package among group 3's children.
        for (int i = 0; i < groups.getChildrenCount(3); i++) {
            goodSafe |= ((AppMettle) groups.getChild(3, i)).mAppInfo.packageName.equals("com.example.good");
        }
        assertTrue(goodSafe);

        // the protection figures beside the scan
        TextView days = (TextView) activity.findViewById(R.id.wetcherdays);
        // The day figure is formatted with 0 in this fresh install.
        assertEquals(activity.getString(R.string.scan_apk_jiankong_day, 0), days.getText().toString());

        // a child opens the app detail screen with its AppMettle
        ((ExpandableListView) left.getView().findViewById(R.id.scan_result_list)).performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The AppMettle travels as a Parcelable extra keyed by its class name and must equal the
        // malware entry.
        assertEquals(found, detail.getParcelableExtra(AppMettle.class.getName()));

        // with a threat, the handle button opens the result list
        left.getView().findViewById(R.id.scan_handle_button).performClick();
        // The handle button replaces the scan panel in scan_details with the result list.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.scan_details) instanceof ScanResultList);
    }
}
