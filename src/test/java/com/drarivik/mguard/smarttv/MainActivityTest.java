/*
 * Starts the main activity as a user would, with preferences pointing at a local HTTP server
 * serving a copy of stubs/standin/www, a shell script for su and an empty top output. After setup,
 * the service the activity asked for is built and started by hand. The test then checks the four
 * title tabs, saves the screen and prints its texts, and moves between tabs with page keys. Back
 * opens the exit dialog, whose positive button finishes the activity. tearDown destroys the
 * service and stops the server even when an assertion fails midway.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.Config;
import com.ixvatra.security.service.MoSecurityService;
import com.ixvatra.security.util.AppDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The start: the main screen as a user starts it, against the stand-in server. Writes the screen
 * to target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land")
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer server;
	private ServiceController<MoSecurityService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void mainScreenTabsAndExit() throws Exception {
		File folder = tmp.newFolder("server");
		// The folder is copied into a temp folder so the server serves a private copy; copyTree
		// returns at once when the source folder is missing, leaving the served folder empty.
		copyTree(new File("stubs/standin/www").toPath(), folder.toPath());
		// Port 0 lets the server pick a free port, which getPort then reports for the URL.
		server = StandInServer.start(folder, 0);
		// su_command runs a script given its own temp folder as argument; top_command prints
		// nothing.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCES, 0).edit()
				.putString("server_url", "http://127.0.0.1:" + server.getPort())
				.putString("su_command", "sh stubs/fake-su.sh " + tmp.newFolder("su").getAbsolutePath())
				.putString("top_command", "cat /dev/null")
				.commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		// MoSecurityService started through TaskThread; the host's part of creating it is done here.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric records started services instead of creating them, so the intent is taken
		// from the application's queue and the service built from it.
		assertEquals(MoSecurityService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MoSecurityService.class, started).create().startCommand(0, 1);
		idle();
		// First start records the monitoring start day.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.contains(activity.getString(R.string.scan_apk_jiankong_day_key)));

		// Positions 0 to 3 in this array match the shown indices that assertShown checks.
		RadioButton[] tabs = { (RadioButton) activity.findViewById(R.id.title_tab_scan),
				(RadioButton) activity.findViewById(R.id.title_tab_process),
				(RadioButton) activity.findViewById(R.id.title_tab_software),
				(RadioButton) activity.findViewById(R.id.title_tab_apk) };
		assertEquals(activity.getString(R.string.main_tab_apk), tabs[3].getText().toString());
		assertTrue(tabs[0].isChecked());
		assertShown(activity, 0, ScanFragment.class);
		assertEquals(activity.getString(R.string.aaa_main_text_cloud_ok),
				((TextView) activity.findViewById(R.id.cloud_text)).getText().toString());

		// Taken while the scan tab is shown, so the PNG is of the first screen.
		screenshot(activity);

		tabs[2].performClick();
		idle();
		assertShown(activity, 2, SoftwareFrag.class);
		assertTrue(tabs[2].isChecked());
		// From the software tab at index 2, page down goes to 3; the two page ups below then go
		// from 3 back to 1.
		key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
		assertShown(activity, 3, APKManagerFrag.class);
		assertTrue(tabs[3].isChecked());
		key(activity, KeyEvent.KEYCODE_PAGE_UP);
		key(activity, KeyEvent.KEYCODE_PAGE_UP);
		assertShown(activity, 1, ProcessFrag.class);
		assertTrue(tabs[1].isChecked());

		// Back is sent the same way as the page keys; the exit dialog is read through the latest
		// dialog the shadow recorded.
		key(activity, KeyEvent.KEYCODE_BACK);
		AppDialog exit = (AppDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.aaa_confirm_exit),
				((TextView) exit.findViewById(R.id.message)).getText().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	private static void idle() {
		// Runs the main-looper tasks due now, since Robolectric's paused looper does not run
		// posted work on its own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void key(MainActivity activity, int keyCode) {
		// Only the down event is sent, so just handling on key down is exercised.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/**
	 * Checks both the fragment class in the details container and its shown index, which must
	 * agree with the tab.
	 */
	private static void assertShown(MainActivity activity, int index, Class<?> type) {
		Fragment details = activity.getFragmentManager().findFragmentById(R.id.details);
		assertNotNull(details);
		assertEquals(type, details.getClass());
		assertEquals(index, ((BaseFragment) details).getShownIndex());
	}

	/** Writes the screen to target/screen.png and prints every visible text on it. */
	private static void screenshot(MainActivity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view's laid-out size sets the bitmap size; the NATIVE graphics mode on the
		// class lets draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getAbsolutePath() + "; texts on screen:");
		printTexts(decor);
	}

	/**
	 * Depth-first walk that skips any view not shown together with its whole subtree, printing
	 * each non-empty TextView text, including buttons since they extend TextView.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void copyTree(Path from, Path to) throws Exception {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// relativize gives the path under from, empty for from itself, so the root maps to
				// to; going through toString lets it resolve against a path of another file
				// system.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
