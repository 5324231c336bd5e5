/*
 * Checks that settings changed in the dialog take effect only when it closes. Turning off install
 * watching removes the package-added receiver, and turning on timed cleaning starts
 * AccelerateService; the reverse changes undo both. The dialog is opened once from the setup
 * button and once with the MENU key, and each switch is a list click on a preference panel. Every
 * step idles the main looper so posted work has run before the checks.
 */
package com.drarivik.mguard.smarttv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.service.MoSecurityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogFragmentTest {

	/**
	 * The package: data URI lets hasReceiverForIntent match receivers whose filter asks for the
	 * package scheme.
	 */
	private static final Intent PACKAGE_ADDED = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"));

	@Test
	public void switchesTakeEffectWhenTheDialogCloses() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the background service; created here as the device would.
		ServiceController<MoSecurityService> service = Robolectric.buildService(MoSecurityService.class).create();
		ShadowApplication app = shadowOf(activity.getApplication());
		idle();
		assertTrue(app.hasReceiverForIntent(PACKAGE_ADDED));

		// Settings icon: install watching off, then the process tab: timed cleaning on.
		activity.findViewById(R.id.setup).performClick();
		View root = openDialog(activity).getView();
		clickPreference(root, R.id.virus_prefs, 1);
		root.findViewById(R.id.pro_tab).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.virus_prefs).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.pro_prefs).getVisibility());
		clickPreference(root, R.id.pro_prefs, 0);
		// Clears the record of started services, so the next one read after closing is one that
		// the close started.
		app.clearStartedServices();
		closeDialog(activity);

		assertEquals(AccelerateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertFalse(app.hasReceiverForIntent(PACKAGE_ADDED));
		assertFalse(activity.settingDialogDisplayed);

		// Opened again with the MENU key: timed cleaning off, install watching back on.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		root = openDialog(activity).getView();
		clickPreference(root, R.id.virus_prefs, 1);
		root.findViewById(R.id.pro_tab).performClick();
		clickPreference(root, R.id.pro_prefs, 0);
		closeDialog(activity);

		// The second close stops the service the first close started.
		assertEquals(AccelerateService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertTrue(app.hasReceiverForIntent(PACKAGE_ADDED));
		// Destroys the service so it does not outlive the test.
		service.destroy();
	}

	/**
	 * A shown fragment is committed asynchronously, so the looper is idled before the "Settings"
	 * tag is looked up.
	 */
	private static DialogFragment openDialog(MainActivity activity) {
		idle();
		assertTrue(activity.settingDialogDisplayed);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("Settings");
	}

	private static void closeDialog(MainActivity activity) {
		((DialogFragment) activity.getFragmentManager().findFragmentByTag("Settings")).getDialog().cancel();
		idle();
	}

	/** A press on the preference at the position of the panel's list. */
	private static void clickPreference(View root, int panel, int position) {
		ListView list = (ListView) root.findViewById(panel).findViewById(android.R.id.list);
		// The position serves as both the position and the id of the click.
		list.performItemClick(null, position, position);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
