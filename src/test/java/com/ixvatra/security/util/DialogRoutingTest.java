/*
 * Checks where each dialog button leads. ButtonActions calls record "left" or "right", and
 * listener calls record "which" plus the button code, all into one shared calls list whose order
 * the asserts check. Dialogs come from the DialogHelper factories or from DialogBuilder, and each
 * test clicks a button or item and then checks that the dialog has closed. Some clicks reach their
 * callback only after the main looper is idled, so those tests call idle before reading calls.
 */
package com.ixvatra.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Which action or listener each dialog button reaches, and that the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class DialogRoutingTest {

    private Activity activity;
    /**
     * Shared by actions and listener, so one string shows the order of every call.
     */
    private final List<String> calls = new ArrayList<String>();
    private final ButtonActions actions = new ButtonActions() {
        @Override
        public void leftbtn() {
            calls.add("left");
        }

        @Override
        public void rightbtn() {
            calls.add("right");
        }
    };
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            calls.add("which " + which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogButtonRunsLeftAction() {
        AppDialog dialog = DialogHelper.buildMessageDialog(activity, R.string.main_menu_exit,
                "<b>bye</b>", R.string.btn_ok, actions);
        dialog.show();
        assertEquals("bye", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // With a single button, the negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle runs the posted click work before calls is read.
        idle();
        assertEquals("[left]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void builderButtonsItemsAndIcon() {
        // Positive and negative share the listener, so which tells them apart: -2 is
        // BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE.
        AppDialog dialog = new DialogBuilder(activity).setTitle("t").setIcon(new ColorDrawable(0xFF00FF00))
                .setPositiveButton("ok", listener).setNegativeButton(R.string.btn_cancel, listener).create();
        dialog.show();
        // Setting an icon makes the icon view visible; the list dialog below, which has none,
        // keeps it GONE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.icon)).getDrawable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The stored click message is copied, so the same button works when shown again.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[which -2, which -1]", calls.toString());

        calls.clear();
        AppDialog list = new DialogBuilder(activity, (byte) 0).setTitle("t")
                .setItems(new String[] { "a", "b" }, listener).create();
        list.show();
        assertEquals(View.GONE, list.findViewById(R.id.icon).getVisibility());
        // Item clicks report the item index, 1 here, and close the dialog without idling.
        shadowOf(list.getListView()).performItemClick(1);
        assertEquals("[which 1]", calls.toString());
        assertFalse(list.isShowing());

        // A button with a null listener still closes the dialog; show returns the built dialog.
        AppDialog plain = new DialogBuilder(activity).setMessage("m").setButton(R.string.btn_ok, null).show();
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(plain.isShowing());
    }

    @Test
    public void confirmDialogsRouteLeftAndRight() {
        Dialog custom = DialogHelper.createCustomDialog(activity, R.string.network_tip_title, "c",
                R.string.network_tip_settting, R.string.network_tip_know, actions, null);
        custom.show();
        // Right runs rightbtn and left runs leftbtn, and each click closes the dialog, so it is
        // shown again between the clicks.
        custom.findViewById(R.id.btn_right).performClick();
        assertFalse(custom.isShowing());
        custom.show();
        custom.findViewById(R.id.btn_left).performClick();
        assertFalse(custom.isShowing());

        Dialog cancelable = DialogHelper.createCancelableDialog(activity, R.string.network_tip_title, "c",
                R.string.btn_ok, actions);
        cancelable.show();
        // The cancelable dialog's right button is labelled with btn_cancel, and clicking it runs
        // rightbtn.
        assertEquals(activity.getString(R.string.btn_cancel),
                ((TextView) cancelable.findViewById(R.id.btn_right)).getText().toString());
        cancelable.findViewById(R.id.btn_right).performClick();
        // Custom right, then custom left, then cancelable right.
        assertEquals("[right, left, right]", calls.toString());
        assertFalse(cancelable.isShowing());
    }
}
