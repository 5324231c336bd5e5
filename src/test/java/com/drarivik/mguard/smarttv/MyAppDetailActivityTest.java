/*
 * Opens the app detail screen for an installed system package and checks the shown name, version,
 * safety level, permission list and disabled uninstall button. It then presses the net-query
 * button twice: with no active network a dialog appears and no toast, and with the network back
 * the verdict from a local HTTP server's cloud.txt is written to VirusDb and a success toast
 * appears. The install and md5 helpers come from ScanMainLeftTest.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyAppDetailActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsAppAndStoresNetQueryVerdict() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package carries FLAG_SYSTEM; the test later expects the uninstall button to be
        // disabled.
        File apk = ScanMainLeftTest.install(tmp.newFile("sys.apk"), "com.example.sys", "system body",
                ApplicationInfo.FLAG_SYSTEM);
        String md5 = ScanMainLeftTest.md5(apk);
        File folder = tmp.newFolder("server");
        // One line of md5, score and summary; the stored item is later expected to have score 6
        // and summary Trojan.Sys.
        Files.writeString(new File(folder, "cloud.txt").toPath(), md5 + " 6 Trojan.Sys\n");
        server = StandInServer.start(folder, 0);
        app.getSharedPreferences(Config.PREFERENCES, 0).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();

        ApplicationInfo info = app.getPackageManager().getApplicationInfo("com.example.sys", 0);
        // A new RiskItem with default fields is passed, and the level text is expected to read as
        // safe.
        RiskItem safe = new RiskItem();
        // AppMettle travels as an extra keyed by its class name; the cast selects the Parcelable
        // overload of putExtra.
        Intent intent = new Intent(app, MyAppDetailActivity.class)
                .putExtra(AppMettle.class.getName(), (Parcelable) new AppMettle(info, safe));
        MyAppDetailActivity activity = Robolectric.buildActivity(MyAppDetailActivity.class, intent).setup().get();

        assertEquals("com.example.sys", text(activity, R.id.security_detail_app_name));
        assertEquals(activity.getString(R.string.security_detail_version) + "2.1(35)",
                text(activity, R.id.security_detail_app_version));
        assertEquals(activity.getString(R.string.security_detail_safelevel) + activity.getString(R.string.security_safety),
                text(activity, R.id.security_detail_app_level));
        LinearLayout permissions = (LinearLayout) activity.findViewById(R.id.security_permission_list);
        // The first child row of the permission list is expected to hold one view.
        assertEquals(1, ((LinearLayout) permissions.getChildAt(0)).getChildCount());
        assertFalse(activity.findViewById(R.id.security_detail_button_uninstall).isEnabled());

        // offline: the network tip, no query
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.security_detail_button_netquery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No toast yet, so no query result was reported.
        assertNull(ShadowToast.getLatestToast());

        // online: the cloud verdict is stored locally, then the success toast shows
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.security_detail_button_netquery).performClick();
        // The query answers asynchronously: up to 500 rounds of a 10 ms sleep plus draining the
        // looper, until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.security_detail_query_success), ShadowToast.getTextOfLatestToast());
        // A separate VirusDb reads what the activity stored, and is closed right after the lookup.
        VirusDb db = new VirusDb(app, false);
        RiskItem stored = db.findByMd5(md5);
        db.close();
        assertNotNull(stored);
        assertEquals(6, stored.score);
        assertEquals("Trojan.Sys", stored.summary);
    }

    private static String text(MyAppDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
