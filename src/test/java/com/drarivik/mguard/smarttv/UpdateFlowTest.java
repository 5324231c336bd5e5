/*
 * Drives the update check from MainActivity against a local HTTP server started by StandInServer,
 * whose root is the temporary www folder. setUp points the server_url preference at that server,
 * then rebuilds the scan engine and the update controller for the fresh application, in that
 * order. Each UI test lays out version.ini, detail.ini and payload files under www, clicks an
 * icon, and steps the main looper until the expected dialog text appears. The last test runs
 * DataDownloadTask directly to check that a checksum mismatch leaves the installed data untouched.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.hoi.widget.ProgressBarDialog;
import com.ixvatra.security.Config;
import com.ixvatra.security.ServiceHub;
import com.ixvatra.security.download.DataDownloadTask;
import com.ixvatra.security.download.HexEncoder;
import com.ixvatra.security.download.IniFile;
import com.ixvatra.security.download.SecurityController;
import com.ixvatra.security.download.UpdateSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Update check and downloads from the main screen against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StandInServer server;
    /**
     * Root folder the server serves; helpers write files below it under the same relative paths
     * that the ini files name.
     */
    private File www;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        www = tmp.newFolder("www");
        server = StandInServer.start(www, 0);
        // Committed synchronously, so the address is already stored when the update code below is
        // initialised.
        app.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
        // The previous engine is dropped first so that init builds a new one for this test's
        // application.
        dropEngine();
        // what MoSecurityService.onCreate does
        ServiceHub.getInstance().init(app);
        SecurityController.getInstance().init();
    }

    @After
    public void tearDown() throws Exception {
        // The engine is dropped after each test as well, so no engine tied to this test's
        // application survives into the next one.
        server.stop();
        dropEngine();
    }

    /** The hub's engine is made once per JVM; each test's new app needs its own. */
    private static void dropEngine() throws Exception {
        ScanEng engine = ServiceHub.getInstance().getScanEng();
        if (engine != null) {
            engine.shutdown();
        }
        // Reflection on the private field mScanEng; renaming that field in ServiceHub makes this
        // throw NoSuchFieldException.
        Field field = ServiceHub.class.getDeclaredField("mScanEng");
        field.setAccessible(true);
        field.set(ServiceHub.getInstance(), null);
    }

    @Test
    public void dataIconChecksAndDownloadsNewData() throws Exception {
        File sample = tmp.newFile("sample.bin");
        Files.write(sample.toPath(), "known only to the new data".getBytes(StandardCharsets.UTF_8));
        ScanEng engine = ServiceHub.getInstance().getScanEng();
        // Before the update, the local scan of the sample must not give isMax.
        assertFalse(engine.scanFile(sample.getPath(), ScanEng.ENG_LOCAL, null).isMax());

        File db = new File(www, "data/malware.db");
        db.getParentFile().mkdirs();
        // Builds the new malware database: one virus row keyed by the sample's MD5, with score 6
        // and level 6.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE virus (md5 TEXT PRIMARY KEY, score INTEGER, level INTEGER,"
                + " summary TEXT, detail TEXT, extra TEXT)");
        sql.execSQL("INSERT INTO virus (md5, score, level, summary) VALUES (?, 6, 6, 'Trojan')",
                new Object[] { md5(Files.readAllBytes(sample.toPath())) });
        sql.close();
        writeVersions("1.0", "2.0.0.0");
        // detail.ini gives the size and MD5 of the database file as written, so the download can
        // be checked against them.
        write("data/detail.ini", "[global]\ndescription=new\n[malware]\npath=data/malware.db\nsize="
                + db.length() + "\nmd5=" + md5(Files.readAllBytes(db.toPath())) + "\n");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor steps the looper and polls until the offer dialog names 2.0.0.0.
        activity.findViewById(R.id.com_icon_uns_36).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("发现新病毒库2.0.0.0"));
        // Clicks the button whose label equals this exact string; click fails the test if none is
        // found.
        click(ShadowDialog.getLatestDialog(), "立即升级");
        assertProgressShows("正在升级病毒库，请稍候…", "总大小：");
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("病毒库已升级到2.0.0.0"));

        assertEquals("病毒库版本：2.0.0.0", ((TextView) activity.findViewById(R.id.db_ver)).getText().toString());
        assertEquals("2.0.0.0", UpdateSource.getInstance().getFileVersion("malware"));
        assertEquals("1.0.0.0", UpdateSource.getInstance().getFileVersion("white"));
        // The engine fetched before the update now flags the sample, so the new data reached the
        // running engine.
        assertTrue(engine.scanFile(sample.getPath(), ScanEng.ENG_LOCAL, null).isMax());
    }

    @Test
    public void appIconDownloadsPackageAndStartsInstaller() throws Exception {
        // Robolectric reports external storage as mounted, with 1000 total, free and available
        // blocks registered for its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        byte[] apk = "new app package".getBytes(StandardCharsets.UTF_8);
        write("app/mosecurity-2.0.apk", new String(apk, StandardCharsets.UTF_8));
        writeVersions("2.0", "1.0.0.0");
        write("app/detail.ini", "[global]\ndescription=fixes\n[mosecurity.apk]\npath=app/mosecurity-2.0.apk\n"
                + "size=" + apk.length + "\nmd5=" + md5(apk) + "\n");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.com_icon_uns_34).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("最新版本：2.0"));
        click(ShadowDialog.getLatestDialog(), "立即升级");
        assertProgressShows("正在下载新版本，请稍候…", "总大小：");
        // Success is the progress dialog closing with no toast, followed by an install intent for
        // the downloaded file.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertNull(ShadowToast.getLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file Uri; its path is read back and compared byte for byte with
        // what the server served.
        File file = new File(Uri.parse(install.getDataString()).getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void checksumMismatchIsError9AndKeepsData() throws Exception {
        // The server file differs from what detail.ini advertises, whose md5 key is the MD5 of
        // empty input.
        write("data/malware.db", "not the advertised file");
        IniFile version = new IniFile();
        version.loadBytes("[version]\ndata=2.0.0.0\nmalware=2.0.0.0\n".getBytes(StandardCharsets.UTF_8));
        IniFile detail = new IniFile();
        detail.loadBytes(("[malware]\npath=data/malware.db\nmd5=" + md5(new byte[0]) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        File installed = new File(UpdateSource.getInstance().getFilePath("malware"));
        long before = installed.length();

        DataDownloadTask task = new DataDownloadTask();
        task.setSources(version, detail);
        // run is called directly, so the whole download finishes on the test thread before the
        // asserts.
        task.run();

        // 9 is the error code this mismatch must give; the data version and the installed file
        // stay as they were.
        assertEquals(9, task.getErrorCode());
        assertEquals("1.0.0.0", UpdateSource.getInstance().getDataVersion());
        assertEquals(before, installed.length());
    }

    /**
     * Writes both version files: the app file also holds status default=2, and each file points to
     * its detail.ini through the [info] path.
     */
    private void writeVersions(String app, String data) throws Exception {
        write("app/version.ini", "[version]\nmosecurity.apk=" + app + "\n[status]\ndefault=2\n[info]\npath=app/detail.ini\n");
        write("data/version.ini", "[version]\ndata=" + data + "\nmalware=" + data + "\nwhite=1.0.0.0\n"
                + "[info]\npath=data/detail.ini\n");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(www, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hex MD5 of the bytes via HexEncoder, the form written into the md5 keys.
     */
    private static String md5(byte[] data) throws Exception {
        return HexEncoder.toHex(MessageDigest.getInstance("MD5").digest(data));
    }

    /**
     * Polls for up to 10 seconds. Each round first runs all due main-looper tasks, then checks the
     * condition, then sleeps 20 ms so background threads can progress; past the deadline the
     * assert fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String text(Dialog dialog) {
        // A missing or hidden dialog reads as empty text, so conditions that look for text stay
        // false until the dialog shows.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        // Depth-first text of every TextView under the view, buttons included, each followed by a
        // newline.
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the button's message up to the progress dialog; each text starts a TextView shown on it. */
    private static void assertProgressShows(String... texts) {
        // Runs one task at a time and stops as soon as the progress dialog is the latest, before
        // later tasks can change or close it.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressBarDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (String text : texts) {
            assertTrue(text, shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        }
    }

    private static boolean shown(View view, String text) {
        // The matching TextView's isShown result is returned, so a hidden match gives false and
        // the search goes on in its siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean click(View view, String label) {
        // Only an exact label match is clicked, and the first match in depth-first order wins.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(Dialog dialog, String label) {
        assertTrue(click(dialog.getWindow().getDecorView(), label));
    }
}
