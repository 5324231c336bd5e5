/*
 * Two-button confirmation dialog. Callers store the title, message, button labels and click
 * listeners through setters, and onCreate copies those stored values into the dialog_customdialog
 * views when the dialog is built. The setters only record values, so a change made after the views
 * exist shows up only if onCreate runs again. The firstFocus flag picks which button gets focus,
 * and resetFocus sets it back.
 */
package com.ixvatra.security.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

public final class ConfirmDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private int titleRes;
    private TextView messageView;
    private String messageText;
    private Button leftButton;
    private int leftTextRes;
    private View.OnClickListener leftListener;
    private Button rightButton;
    private int rightTextRes;
    private View.OnClickListener rightListener;
    /**
     * True until onCreate first runs; while true the left button gets focus, otherwise the right.
     */
    private boolean firstFocus = true;
    private boolean alternateStyle;

    public ConfirmDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
    }

    private ConfirmDialog(Context context, int titleId, int messageId) {
        super(context, R.style.customDialog);
        this.context = context;
        titleRes = titleId;
        messageText = this.context.getString(messageId);
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_customdialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        // The title and both button labels must be set before the dialog is built, because these
        // setText(int) calls look the stored ids up as string resources.
        titleView.setText(titleRes);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageView.setText(messageText);
        // Without setAlternateStyle the message keeps the gravity given in the layout.
        if (alternateStyle) {
            messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setText(leftTextRes);
        leftButton.setOnClickListener(leftListener);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setText(rightTextRes);
        rightButton.setOnClickListener(rightListener);
        // The first build focuses the left button and clears the flag, so a later onCreate focuses
        // the right one unless resetFocus was called in between.
        if (firstFocus) {
            firstFocus = false;
            leftButton.requestFocus();
        } else {
            rightButton.requestFocus();
        }
    }

    /**
     * The message is laid out from the start of the line instead of centred, for longer texts.
     */
    public final void setAlternateStyle() {
        alternateStyle = true;
    }

    /**
     * Takes effect only at the next onCreate; it does not move focus in views already built.
     */
    public final void resetFocus() {
        firstFocus = true;
    }

    public final void setTitle(int titleResId) {
        titleRes = titleResId;
    }

    private void setMessageRes(int messageId) {
        messageText = context.getString(messageId);
    }

    /**
     * Both message setters write messageText, so whichever one is called last decides the text.
     */
    public final void setMessage(String message) {
        messageText = message;
    }


    /**
     * The listener is attached as given; passing null leaves the left button with no click
     * handler.
     */
    public final void setLeftButton(int buttonTextId, View.OnClickListener listener) {
        leftTextRes = buttonTextId;
        leftListener = listener;
    }


    public final void setRightButton(int buttonTextId, View.OnClickListener listener) {
        rightTextRes = buttonTextId;
        rightListener = listener;
    }
}
