/*
 * Drives the APK tab end to end under Robolectric. Two real archives are built with aapt and
 * placed on the first external storage, one in a Download folder and one at the root, and the test
 * waits for the fragment's adapter to list both. It then checks each row's label, installed state
 * and version, clicks one row and expects an install intent, and long-clicks the other and
 * confirms its deletion through the dialog. makeApk needs the aapt tool on the path and
 * framework-res.apk at the given location on the machine running the tests.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.util.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class APKManagerFragTest {

    /** A real archive: aapt packs a manifest with this package and label. */
    private static File makeApk(File apk, String pkg, String label) throws Exception {
        // Each call gets a fresh temp directory, so two archives built in one test never share a
        // manifest file.
        File manifest = Files.createTempDirectory("apk").resolve("AndroidManifest.xml").toFile();
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionName=\"2.1\"><application android:label=\"" + label
                + "\"/></manifest>");
        // -I links against the framework resources so the android: attributes resolve; -f lets
        // aapt overwrite an existing output archive.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // The merged output is read before waitFor so a full pipe cannot block the process, and it
        // becomes the assertion message when the exit code is not 0.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return apk;
    }

    /**
     * Builds a fresh row view for the position with no recycled view and reads one child's text,
     * so the check does not depend on what the list has laid out.
     */
    private static String rowText(APKManagerFrag frag, int position, int id) {
        View row = frag.adapter.getView(position, null, frag.mList);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInstallsAndDeletesStorageApks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path comes from the same helper the app uses, so the archives land in the storage
        // the fragment scans; the storage state is set to mounted first.
        File root = new File(ExternalStorageHelper.getInstance(RuntimeEnvironment.getApplication()).getFirstStoragePath());
        File dir = new File(root, "Download");
        dir.mkdirs();
        // This app's own package is installed; the other is not.
        File own = makeApk(new File(dir, "own.apk"), "com.drarivik.mguardkktv", "Own");
        File other = makeApk(new File(root, "other.apk"), "org.example.other", "Other");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showDetails(3);
        APKManagerFrag frag = (APKManagerFrag) activity.getFragmentManager().findFragmentById(R.id.details);
        // The list fills asynchronously: up to 500 rounds of a 10 ms sleep plus draining the main
        // looper, about five seconds in all, stopping once two items are in the adapter.
        for (int i = 0; i < 500 && frag.adapter.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, frag.mList.getCount());
        // The test does not fix the row order, so the row of own.apk is found by comparing item
        // 0's file; the other row is 1 minus it, e.g. 0 gives 1.
        int ownRow = frag.adapter.getItem(0).file.equals(own) ? 0 : 1;
        int otherRow = 1 - ownRow;
        assertEquals("Own", rowText(frag, ownRow, R.id.apk_label));
        assertEquals(activity.getString(R.string.security_apk_type_installed), rowText(frag, ownRow, R.id.apk_state));
        assertEquals(activity.getString(R.string.security_apk_type_unInstalled), rowText(frag, otherRow, R.id.apk_state));
        assertTrue(rowText(frag, otherRow, R.id.apk_version).endsWith("2.1"));

        // A click on the uninstalled archive is expected to start a VIEW activity for its file URI
        // with the package-archive MIME type.
        frag.mList.performItemClick(null, otherRow, otherRow);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(other), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The long-click listener is called directly and the dialog's positive button pressed;
        // after the looper drains, only own.apk is gone and the list holds just other.apk.
        frag.mList.getOnItemLongClickListener().onItemLongClick(frag.mList, null, ownRow, ownRow);
        AppDialog confirm = (AppDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(own.exists());
        assertTrue(other.exists());
        assertEquals(1, frag.mList.getCount());
        assertEquals(other, frag.adapter.getItem(0).file);
    }
}
