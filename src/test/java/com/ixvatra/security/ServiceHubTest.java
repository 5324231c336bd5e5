/*
 * Starts MoSecurityService, sends a system broadcast, checks which service the hub starts in
 * reply, and runs that service until it stops itself. The report tests count the bodies the local
 * server received, and the screen-on test reads the per-package stats store. setUp points
 * server_url at the server before any service is created, and tearDown destroys the service each
 * test created before it stops the server.
 */
package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.core.data.AppStatDao;
import com.app.model.BlockItem;
import com.ixvatra.security.database.DatabaseHolder;
import com.ixvatra.security.service.MoSecurityService;
import com.ixvatra.security.service.ReportService;
import com.ixvatra.security.service.StatService;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The joins ServiceHub makes: network up -> ReportService, screen on -> StatService. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHubTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private StandInServer server;

	/**
	 * Set by each test; tearDown destroys it, so every test must assign it.
	 */
	private ServiceController<MoSecurityService> service;

	@Before
	public void setUp() throws IOException {
		server = StandInServer.start(tmp.newFolder("server"), 0);
		app.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	@Test
	public void startupReportIsSentWhenTheNetworkComesLater() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at create time, the only report the test can see is the one sent
		// after the connectivity broadcast.
		shadowOf(cm).setActiveNetworkInfo(null);
		service = Robolectric.buildService(MoSecurityService.class).create();

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is connected and made active before the broadcast goes out.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		runStartedService(ConnectivityManager.CONNECTIVITY_ACTION, ReportService.class);

		await(() -> !server.reports().isEmpty());
		// Waits a little longer so that a second report, if one were sent, would be counted.
		Thread.sleep(200);
		List<String> reports = server.reports();
		assertEquals(1, reports.size());
		// The report body starts with the package, version 1.0 and model fields, in that order.
		assertTrue(reports.get(0), reports.get(0).startsWith("package=com.drarivik.mguardkktv&version=1.0&model="));
	}

	@Test
	public void startupReportIsSentOncePerStart() throws Exception {
		// The network is left as Robolectric sets it, and the broadcast still yields exactly one
		// report.
		service = Robolectric.buildService(MoSecurityService.class).create();
		runStartedService(ConnectivityManager.CONNECTIVITY_ACTION, ReportService.class);

		await(() -> !server.reports().isEmpty());
		Thread.sleep(200);
		assertEquals(1, server.reports().size());
	}

	@Test
	public void eachScreenOnCountsTheRunningPackages() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.tv";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.example.tv";
		info.applicationInfo.nonLocalizedLabel = "Example TV";
		shadowOf(app.getPackageManager()).installPackage(info);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// One running process lists two packages, only one of which is installed.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.tv",
				2001, new String[] { "com.example.tv", "com.not.installed" })));
		service = Robolectric.buildService(MoSecurityService.class).create();

		// Two screen-on broadcasts, each running StatService to its end.
		runStartedService(Intent.ACTION_SCREEN_ON, StatService.class);
		runStartedService(Intent.ACTION_SCREEN_ON, StatService.class);

		AppStatDao dao = DatabaseHolder.getStore(app);
		BlockItem stat = dao.findByPackage("com.example.tv");
		// The test expects getRowId to be 2 after the two runs, and getSortKey to hold the
		// installed label.
		assertEquals(2, stat.getRowId());
		assertEquals("Example TV", stat.getSortKey());
		// The package that is not installed gets no row.
		assertNull(dao.findByPackage("com.not.installed"));
	}

	/** Sends the broadcast, and runs the service it starts as the device would, until it stops itself. */
	private void runStartedService(String action, Class<? extends Service> serviceClass) throws Exception {
		// Earlier started services are cleared, so the next started service is the one this
		// broadcast causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(action));
		// Idling the main looper delivers the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(serviceClass.getName(), started.getComponent().getClassName());
		// Builds the service with the started intent and runs onCreate, then onStartCommand with
		// flags 0 and start id 1, as the system would.
		Service running = Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
		await(() -> shadowOf(running).isStoppedBySelf());
	}

	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Waits up to 10 seconds and fails with "timed out" after that.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Delayed work of the background threads runs as the clock moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
