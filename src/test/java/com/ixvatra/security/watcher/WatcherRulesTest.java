/*
 * Feeds intents to PackageReceiver and log lines to LogcatReader directly, each wrapped around its
 * watcher and a recording EventDispatcher that keeps each event as "code path". The tests thus
 * check which inputs become events, with which code and path, and what gets counted, without
 * starting a service.
 */
package com.ixvatra.security.watcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixvatra.security.ProtectionStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatcherRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final List<String> events = new ArrayList<String>();

	private final EventDispatcher recorder = new EventDispatcher() {
		@Override
		public int dispatchEvent(Object obj, int event, String path) {
			events.add(event + " " + path);
			return 0;
		}
	};

	@Test
	public void packageReceiverSendsEachActionWithItsCodeAndCountsIt() {
		PackageReceiver receiver = new PackageReceiver(new PackageWatcher(app, recorder));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_INSTALL", Uri.parse("package:com.b")));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.c")));
		// An install intent without a package URI.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.d")));

		// ADDED gives code 6 with the bare package name, PACKAGE_INSTALL code 3 with the whole
		// data string, REPLACED code 4; the intent without data and REMOVED give no event and are
		// not counted, hence an install count of 3.
		assertEquals(Arrays.asList("6 com.a", "3 package:com.b", "4 com.c"), events);
		assertEquals(3, ProtectionStats.getInstance(app).getInstallCount());
	}

	@Test
	public void logcatReaderTakesThePackageOfEachActivityStart() {
		LogcatReader reader = new LogcatReader(new ProcessWatcher(app, recorder));
		// A START line with cmp= yields the package before the slash.
		reader.processLine("I/ActivityManager(  412): START u0 {act=android.intent.action.MAIN"
				+ " cat=[android.intent.category.LAUNCHER] flg=0x10200000 cmp=com.example.tv/.MainActivity} from uid 1000");
		// The older "Starting activity: Intent" form yields its package the same way.
		reader.processLine("I/ActivityManager(   59): Starting activity: Intent { act=android.intent.action.MAIN"
				+ " flg=0x10200000 cmp=com.android.browser/.BrowserActivity }");
		// Displayed, Start proc and a START without cmp= give no event.
		reader.processLine("I/ActivityManager(  412): Displayed com.example.tv/.MainActivity: +512ms");
		reader.processLine("I/ActivityManager(  412): Start proc com.example.tv for activity com.example.tv/.MainActivity: pid=2001");
		reader.processLine("I/ActivityManager(  412): START u0 {act=android.intent.action.VIEW dat=http://example.com/}");

		// Each activity start is dispatched with code 1.
		assertEquals(Arrays.asList("1 com.example.tv", "1 com.android.browser"), events);
	}
}
