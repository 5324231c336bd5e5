package com.hoi.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the outside widget library's progress bar dialog that the update dialogs use: a
 * platform horizontal ProgressDialog with the members they call. Its title and text start as a
 * blank, because the platform hides what is empty at creation and the callers set both after show.
 */
public class ProgressBarDialog extends ProgressDialog {

    private ProgressBarDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setTitle(" ");
        setMessage(" ");
    }

    public static ProgressBarDialog create(Context context) {
        return new ProgressBarDialog(context);
    }

    public void addButton(int which, String text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }

    public void setProgressText(String text) {
        setMessage(text);
    }
}
