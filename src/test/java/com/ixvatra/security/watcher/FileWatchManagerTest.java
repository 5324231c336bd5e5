/*
 * Starts MoSecurityService under Robolectric against a local HTTP server on a free port and checks
 * the watchers it sets up through FileWatchManager. A new package, an APK written to external
 * storage and app starts in a log are each counted in ProtectionStats, and a known-bad file brings
 * up a window view whose ok button uninstalls or deletes it. A file is made known-bad by storing
 * its MD5 in VirusDb before the event. Each test calls startService after its preferences and
 * files are in place; tearDown destroys the service and stops the server.
 */
package com.ixvatra.security.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.hoi.antivirus.AntiVirusFunc;
import com.ixvatra.security.Config;
import com.ixvatra.security.ProtectionStats;
import com.ixvatra.security.lookup.VirusDb;
import com.ixvatra.security.model.RiskItem;
import com.ixvatra.security.service.MoSecurityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The background protection as MoSecurityService starts it: install, download and open watching. */
@RunWith(RobolectricTestRunner.class)
public class FileWatchManagerTest {

	/**
	 * Used both to deliver the install event and to ask whether the service registered a receiver
	 * for it.
	 */
	private static final Intent PACKAGE_ADDED = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evil.app"));

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private StandInServer server;

	private ServiceController<MoSecurityService> service;

	@Before
	public void setUp() throws IOException {
		// Port 0 takes any free port; the served folder is a fresh, empty temporary folder.
		server = StandInServer.start(tmp.newFolder("server"), 0);
		// Points the app at the local server; this must be committed before startService so the
		// service reads it.
		prefs().putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
		// Robolectric's storage counts as mounted and its root is created, so the storage watcher
		// has a directory and the download test can write its APK there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() {
		// Null when a test fails before it reaches startService.
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void installedThreatIsWarnedAndItsOkUninstalls() throws Exception {
		File apk = malware(tmp.newFile("evil.apk"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.evil.app";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.evil.app";
		// Both source paths lead to the file whose MD5 malware stored.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "Evil TV";
		// The package is installed before the broadcast, so the package manager already knows its
		// label and source path.
		shadowOf(app.getPackageManager()).installPackage(info);
		startService();

		app.sendBroadcast(PACKAGE_ADDED);
		View warning = awaitWarning();

		// Exactly one install is counted for the single broadcast.
		assertEquals(1, ProtectionStats.getInstance(app).getInstallCount());
		assertTrue(text(warning, R.id.info).contains("Evil TV"));
		warning.findViewById(R.id.ok).performClick();
		// Robolectric records started activities instead of launching them, so the uninstall
		// request can be read back here.
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.evil.app", uninstall.getDataString());
		// After the click the warning view has been taken off the window manager.
		assertTrue(windowViews().isEmpty());
	}

	@Test
	public void downloadedThreatIsWarnedAndItsOkDeletes() throws Exception {
		startService();
		// The APK is written after the service starts, so it is picked up as a new download.
		File apk = malware(new File(Environment.getExternalStorageDirectory(), "evil.apk"));
		// The kernel's "written and closed" event on the storage root (Robolectric's file observer
		// reports only create, modify and delete).
		((SdCardWatcher) FileWatchManager.getInstance().watchers[0]).observers.get(0)
				.onEvent(FileObserver.CLOSE_WRITE, "evil.apk");
		View warning = awaitWarning();

		assertEquals(1, ProtectionStats.getInstance(app).getDownloadCount());
		assertTrue(text(warning, R.id.info).contains("evil.apk"));
		warning.findViewById(R.id.ok).performClick();
		assertFalse(apk.exists());
	}

	@Test
	public void appStartsInTheLogAreCountedAsOpens() throws Exception {
		File log = tmp.newFile("logcat.txt");
		// Two START lines and one Displayed line; the expected open count of 2 shows only the
		// START lines count.
		write(log, ("I/ActivityManager(  412): START u0 {act=android.intent.action.MAIN"
				+ " cat=[android.intent.category.LAUNCHER] flg=0x10200000 cmp=com.example.tv/.MainActivity} from uid 1000\n"
				+ "I/ActivityManager(  412): Displayed com.example.tv/.MainActivity: +512ms\n"
				+ "I/ActivityManager(  412): START u0 {flg=0x10000000 cmp=com.example.video/.Player} from uid 10021\n")
				.getBytes("UTF-8"));
		// The open watcher is switched on and its log command runs the shell script with the log's
		// path as its argument instead of the system logcat.
		prefs().putBoolean("isFileOpenWatcherOn", true)
				.putString("logcat_command", "sh " + new File("stubs/fake-logcat.sh").getAbsolutePath() + " " + log)
				.commit();
		startService();

		await(() -> ProtectionStats.getInstance(app).getOpenCount() == 2);
	}

	@Test
	public void watcherStatesFollowThePreferences() {
		startService();
		FileWatchManager manager = FileWatchManager.getInstance();
		// A media mount intent with a file URI, used only to ask whether the service registered
		// for it.
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(tmp.getRoot()));
		// With only server_url set, download and install watching start on and open watching off.
		assertStates(manager, true, true, false);
		assertTrue(shadowOf(app).hasReceiverForIntent(PACKAGE_ADDED));
		assertTrue(shadowOf(app).hasReceiverForIntent(mounted));

		// sh -c true exits at once without output, so switching open watching on here starts no
		// real log reader.
		prefs().putBoolean("isFileDownWatcherOn", false).putBoolean("isFileInstWatcherOn", false)
				.putBoolean("isFileOpenWatcherOn", true).putString("logcat_command", "sh -c true").commit();
		manager.loadPreferences();
		assertStates(manager, false, false, true);
		assertFalse(shadowOf(app).hasReceiverForIntent(PACKAGE_ADDED));
		assertFalse(shadowOf(app).hasReceiverForIntent(mounted));
		// Switching download watching off also drops its file observers.
		assertTrue(((SdCardWatcher) manager.watchers[0]).observers.isEmpty());

		// Clearing all preferences returns to the defaults; server_url is put back so the app
		// still reaches the local server.
		prefs().clear().putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
		manager.loadPreferences();
		assertStates(manager, true, true, false);
	}

	private void startService() {
		// create runs onCreate, and the idle runs whatever it posted to the main looper.
		service = Robolectric.buildService(MoSecurityService.class).create();
		idle();
	}

	private static void assertStates(FileWatchManager manager, boolean download, boolean install, boolean open) {
		// Index order: 0 is download watching, 1 install watching, 2 open watching.
		assertEquals(download, manager.watchers[0].isActive());
		assertEquals(install, manager.watchers[1].isActive());
		assertEquals(open, manager.watchers[2].isActive());
	}

	/** Fills the file with bytes of its own and stores its MD5 as malware in the local database. */
	private File malware(File file) throws IOException {
		// The content includes the file name, so differently named files get different MD5s.
		write(file, ("malware " + file.getName()).getBytes("UTF-8"));
		RiskItem item = new RiskItem();
		// The MD5 is stored as the item's title.
		item.title = new AntiVirusFunc().getFileMd5(file.getPath());
		item.score = 6;
		item.summary = "Trojan";
		VirusDb db = new VirusDb(app, false);
		db.save(item);
		db.close();
		return file;
	}

	private View awaitWarning() throws Exception {
		await(() -> !windowViews().isEmpty());
		// The first view added to the window manager is taken as the warning.
		return windowViews().get(0);
	}

	private List<View> windowViews() {
		// Robolectric keeps the views added to the window manager in a list.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	private android.content.SharedPreferences.Editor prefs() {
		return app.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE).edit();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline, checked before each extra round.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Each round fails with "timed out" once the deadline has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Delayed work of the background threads runs as the clock moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives the service's background threads time to run between checks.
			Thread.sleep(20);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
