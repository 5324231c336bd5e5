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

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccelerateServiceTest {

	@Test
	public void timedRunKillsTheKillableAppsAndRecordsTheClear() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
		// The device's top is a device tool: an empty process table stands in for it here.
		prefs.edit().putBoolean("isTimingAccelerate", true).putString("top_command", "cat /dev/null").commit();
		install(app, "com.example.game");
		install(app, "com.android.systemui"); // in process_no_packagename
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setProcesses(Arrays.asList(new RunningAppProcessInfo("com.example.game:remote", 101, null),
				new RunningAppProcessInfo("com.android.systemui", 102, null)));

		ServiceController<AccelerateService> service = Robolectric.buildService(AccelerateService.class).create().startCommand(0, 1);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofMinutes(119));
		assertNull(am.getBackgroundPackage());
		assertFalse(prefs.contains("cleartime"));

		// One interval of the default setting (two hours): the game is killed, the excluded one is not.
		looper.idleFor(Duration.ofMinutes(1));
		assertEquals("com.example.game", am.getBackgroundPackage());
		assertTrue(prefs.getLong("cleartime", 0) > 0);
		assertTrue(prefs.contains("clearmemory"));

		// The next run is scheduled.
		prefs.edit().remove("cleartime").commit();
		looper.idleFor(Duration.ofHours(2));
		assertTrue(prefs.contains("cleartime"));

		// Timed cleaning off: a start stops the service.
		prefs.edit().putBoolean("isTimingAccelerate", false).commit();
		service.startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	private static void install(Application app, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
