/*
 * Hands the dialog's content, title, message, buttons and keys to one MyAlertController. The
 * controller is made in the constructor, so DialogBuilder can fill it before onCreate lays out the
 * content.
 */
package com.ixvatra.security.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

/**
 * The app's alert dialog: title, message or list, custom view and up to three buttons laid out by
 * MyAlertController in my_alert_dialog. DialogBuilder makes it.
 */
public class AppDialog extends Dialog {
    /**
     * Package-private so that DialogBuilder.create() can fill the controller directly.
     */
    final MyAlertController controller;

    public AppDialog(Context context, int theme) {
        super(context, theme);
        controller = new MyAlertController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so any parts set before show() appear in the layout.
        controller.setupContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sets both the window title and the controller's own title view.
        controller.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    public Button getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    public ListView getListView() {
        return controller.getListView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the key first; the default Dialog handling runs only if the
        // controller does not consume it.
        return controller.onKeyDown(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.onKeyUp(event) || super.onKeyUp(keyCode, event);
    }
}
