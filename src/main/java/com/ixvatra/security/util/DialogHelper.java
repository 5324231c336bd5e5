/*
 * Builds the app's modal dialogs in two styles. The AlertDialog-based helpers pass the title
 * through TextColorizer.colorize with TextColor.Black and parse it as HTML. They attach the left
 * and right buttons as the platform's positive and negative buttons through LeftButtonListener and
 * RightButtonListener, install SearchKeyBlocker, and, for the show... methods, display the dialog
 * at once. The ConfirmDialog-based factories return an unshown dialog whose left button runs
 * ButtonActions.leftbtn and then dismisses it, with the right button handed to
 * NegativeDismissListener. showNetworkTip and showNetworkWarning are network prompts built on
 * createDialog, and each helper calls setCancelable(false).
 */
package com.ixvatra.security.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.ui.ConfirmDialog;

public final class DialogHelper {
    /**
     * Two-button dialog returned unshown; setButton and setButton2 set the positive and negative
     * buttons, which AlertDialog dismisses after their listener runs, so leftbtn and rightbtn need
     * not close it.
     */
    private static AlertDialog buildButtonDialog(Context context, int title, int leftButton, int rightButton, ButtonActions action) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(Html.fromHtml(TextColorizer.colorize(context.getString(title), TextColor.Black)));
        // Non-cancelable, so the back key and touches outside do not dismiss it; the user has to
        // pick a button.
        dlg.setCancelable(false);
        AlertDialog alert = dlg.create();
        alert.setButton(context.getString(leftButton), new LeftButtonListener(action));
        alert.setButton2(context.getString(rightButton), new RightButtonListener(action));
        alert.setOnKeyListener(new SearchKeyBlocker());
        return alert;
    }

    /**
     * Single-button dialog whose message string is parsed as HTML; the button runs leftbtn.
     */
    public static AppDialog buildMessageDialog(Context context, int title, String message, int button, ButtonActions action) {
        DialogBuilder dlg = new DialogBuilder(context);
        dlg.setTitle(title);
        // The message is raw markup, so a literal less-than sign in plain text, as in "a<b", is
        // read as the start of a tag; callers must escape such text.
        dlg.setMessage(Html.fromHtml(message));
        dlg.setCancelable(false);
        dlg.setPositiveButton(button, new NoOpButtonListener(action));
        return dlg.create();
    }

    /**
     * Resource-id variant: the string is looked up first and then parsed as HTML, so markup stored
     * in the resource is rendered; returned unshown with one positive button.
     */
    private static AlertDialog buildMessageResDialog(Context context, int title, int message, int button, DialogButtonAction action) {
        String msg = context.getString(message);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(title);
        dlg.setMessage(Html.fromHtml(msg));
        dlg.setCancelable(false);
        dlg.setPositiveButton(button, new NoOpButtonListener(action));
        return dlg.create();
    }

    /**
     * Same layout as buildButtonDialog but takes an already-styled message and shows the dialog
     * immediately instead of returning it.
     */
    private static void showSpannedDialog(Context context, int title, Spanned content, int leftButton, int rightButton, ButtonActions action) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(Html.fromHtml(TextColorizer.colorize(context.getString(title), TextColor.Black)));
        dlg.setCancelable(false);
        AlertDialog alert = dlg.create();
        alert.setButton(context.getString(leftButton), new LeftButtonListener(action));
        alert.setButton2(context.getString(rightButton), new RightButtonListener(action));
        alert.setOnKeyListener(new SearchKeyBlocker());
        alert.setMessage(content);
        alert.show();
    }

    public static void showNetworkTip(Context context) {
        // Left button opens the network settings screen through NetworkSettingsAction, whose right
        // action is empty; the null key listener adds no key handling.
        Dialog dlg = createDialog(context, R.string.network_tip_title, R.string.network_tip_content, R.string.network_tip_settting, R.string.network_tip_know, new NetworkSettingsAction(context), null);
        dlg.show();
    }

    public static void showNetworkWarning(Context context) {
        // Differs from showNetworkTip only in its message and left-button text and in using
        // NetworkSettingsRetryAction, whose left and right actions behave like
        // NetworkSettingsAction's.
        Dialog dlg = createDialog(context, R.string.network_tip_title, R.string.security_main_text_networking_connect_warning, R.string.network_tip_settting_on, R.string.network_tip_know, new NetworkSettingsRetryAction(context), null);
        dlg.show();
    }

    /**
     * Parses content as HTML before building, then shows the two-button dialog at once; nothing is
     * returned, so callers get no handle to it.
     */
    private static void showHtmlDialog(Context context, int title, String content, int leftButton, int rightButton, ButtonActions action) {
        Spanned spanned = Html.fromHtml(content);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(Html.fromHtml(TextColorizer.colorize(context.getString(title), TextColor.Black)));
        dlg.setCancelable(false);
        AlertDialog alert = dlg.create();
        alert.setButton(context.getString(leftButton), new LeftButtonListener(action));
        alert.setButton2(context.getString(rightButton), new RightButtonListener(action));
        alert.setOnKeyListener(new SearchKeyBlocker());
        alert.setMessage(spanned);
        alert.show();
    }

    /**
     * Like showHtmlDialog but content is a string resource id resolved with getString, which
     * throws Resources.NotFoundException for an unknown id.
     */
    private static void showResourceDialog(Context context, int title, int content, int leftButton, int rightButton, ButtonActions action) {
        Spanned spanned = Html.fromHtml(context.getString(content));
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(Html.fromHtml(TextColorizer.colorize(context.getString(title), TextColor.Black)));
        dlg.setCancelable(false);
        AlertDialog alert = dlg.create();
        alert.setButton(context.getString(leftButton), new LeftButtonListener(action));
        alert.setButton2(context.getString(rightButton), new RightButtonListener(action));
        alert.setOnKeyListener(new SearchKeyBlocker());
        alert.setMessage(spanned);
        alert.show();
    }

    /**
     * Resolves the content resource to text and delegates, so both factories share one wiring; the
     * returned dialog is not shown.
     */
    public static Dialog createDialog(Context context, int title, int content, int leftButton, int rightButton, ButtonActions callback, DialogInterface.OnKeyListener listener) {
        return createCustomDialog(context, title, context.getString(content), leftButton, rightButton, callback, listener);
    }

    public static Dialog createCustomDialog(Context context, int title, String content, int leftButton, int rightButton, ButtonActions callback, DialogInterface.OnKeyListener listener) {
        ConfirmDialog alert = new ConfirmDialog(context);
        alert.setTitle(title);
        alert.setMessage(content);
        alert.setCancelable(false);
        // The listener keeps this same dialog so it can run leftbtn first and then dismiss it.
        alert.setLeftButton(leftButton, new LeftDismissListener(callback, alert));
        alert.setRightButton(rightButton, new NegativeDismissListener(callback, alert));
        // A null listener, as the network helpers pass, installs no key listener.
        alert.setOnKeyListener(listener);
        return alert;
    }

    /**
     * Like createCustomDialog but with the alternate style, a fixed cancel label on the right
     * button and no key listener.
     */
    public static Dialog createCancelableDialog(Context context, int title, String content, int leftButton, ButtonActions callback) {
        ConfirmDialog alert = new ConfirmDialog(context);
        alert.setTitle(title);
        alert.setAlternateStyle();
        alert.setMessage(content);
        alert.setCancelable(false);
        alert.setLeftButton(leftButton, new LeftDismissListener(callback, alert));
        alert.setRightButton(R.string.btn_cancel, new NegativeDismissListener(callback, alert));
        alert.setOnKeyListener(null);
        return alert;
    }
}
