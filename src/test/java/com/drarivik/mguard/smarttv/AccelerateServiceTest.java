/*
 * Checks the timed cleaning run of AccelerateService under Robolectric, moving the main looper's
 * clock by hand. Preferences turn timed cleaning on and point the top command at a file printed by
 * cat; three packages are installed and three processes reported running. Advancing the clock
 * shows that nothing happens before two hours, that at two hours the killable processes are killed
 * and the clear time and memory are stored, and that the run repeats. A start with timed cleaning
 * off then stops the service.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixvatra.security.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccelerateServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timedRunKillsTheKillableAppsAndRecordsTheClear() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
		// The device's top is a device tool: a file of its output, printed by cat, stands in for it here.
		File top = tmp.newFile("top.txt");
		Files.write(top.toPath(), Arrays.asList(
				"  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name",
				"  101  0   9% S    10 100000K  40960K  fg u0_a1    com.example.game:remote",
				"  103  0   2% S    10 100000K  20480K  fg u0_a3    com.example.video"));
		// commit rather than apply, so the values are written before the service reads them.
		prefs.edit().putBoolean("isTimingAccelerate", true).putString("top_command", "cat " + top).commit();
		install(app, "com.example.game");
		install(app, "com.example.video");
		install(app, "com.android.systemui"); // in process_no_packagename
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// The game's process name carries a ':remote' suffix, while its package is installed
		// without one; PIDs 101 and 103 are the ones in the top file, and 102 has no line there.
		am.setProcesses(Arrays.asList(new RunningAppProcessInfo("com.example.game:remote", 101, null),
				new RunningAppProcessInfo("com.android.systemui", 102, null),
				new RunningAppProcessInfo("com.example.video", 103, null)));

		ServiceController<AccelerateService> service = Robolectric.buildService(AccelerateService.class).create().startCommand(0, 1);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 119 minutes is one minute short of the interval, so no package has been killed yet and
		// no clear time is stored.
		looper.idleFor(Duration.ofMinutes(119));
		assertNull(am.getBackgroundPackage());
		assertFalse(prefs.contains("cleartime"));

		// One interval of the default setting (two hours): the game and the video app are killed,
		// the excluded one is not; their 40 MB + 20 MB of top's memory are recorded.
		looper.idleFor(Duration.ofMinutes(1));
		// The shadow reports the last package killed, so the video app, listed last, is expected;
		// 60.00MB is 40960K + 20480K = 61440K, divided by 1024.
		assertEquals("com.example.video", am.getBackgroundPackage());
		assertTrue(prefs.getLong("cleartime", 0) > 0);
		assertEquals("60.00MB", prefs.getString("clearmemory", null));

		// The next run is scheduled.
		prefs.edit().remove("cleartime").commit();
		// With the marker removed, another two hours of looper time must bring it back, which
		// shows the run scheduled itself again.
		looper.idleFor(Duration.ofHours(2));
		assertTrue(prefs.contains("cleartime"));

		// Timed cleaning off: a start stops the service.
		prefs.edit().putBoolean("isTimingAccelerate", false).commit();
		// A second start command, id 2, is made after the flag is switched off.
		service.startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * Registers a bare package with the shadow package manager so it can be looked up by name.
	 */
	private static void install(Application app, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
