/*
 * Keeps each part in a field until create(), which makes an AppDialog with the chosen theme and
 * copies the parts into its MyAlertController. A button or list is added only when its text or
 * items were set, but the icon and message are passed on even when null. build() is the same as
 * create(), and show() also shows the dialog before returning it.
 */
package com.ixvatra.security.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarivik.mguardkktv.R;

/**
 * Collects the parts of an AppDialog (title, icon, message or item list, buttons) and makes the
 * dialog. The setters chain.
 */
public final class DialogBuilder {
    /** The dialog styles; the byte given to the constructor picks one. */
    private static final int[] THEMES = { R.style.customDialog };

    private final Context context;
    private final int theme;
    private CharSequence title;
    private CharSequence message;
    private Drawable icon;
    private View view;
    private String[] items;
    private DialogInterface.OnClickListener itemsListener;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Defaults to true, so back and outside touches cancel the dialog unless setCancelable(false)
     * is called.
     */
    private boolean cancelable = true;

    public DialogBuilder(Context context) {
        // Style 0 selects R.style.customDialog.
        this(context, (byte) 0);
    }

    public DialogBuilder(Context context, byte style) {
        this.context = context;
        // THEMES has only index 0, so any other style byte throws ArrayIndexOutOfBoundsException
        // here.
        this.theme = THEMES[style];
    }

    public DialogBuilder setTitle(int titleId) {
        // getText keeps any styling from the string resource.
        return setTitle(context.getText(titleId));
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /** A view of the caller's shown under the message. */
    public DialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    /** A list in place of the message; choosing an item calls the listener with its index and closes the dialog. */
    public DialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemsListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textId), listener);
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** The single button of a dialog: the positive one. */
    public DialogBuilder setButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppDialog create() {
        // The AppDialog constructor has already created the controller that is filled below.
        final AppDialog dialog = new AppDialog(context, theme);
        MyAlertController controller = dialog.controller;
        if (title != null) {
            // Going through the dialog's setTitle sets both the window title and the controller's
            // title.
            dialog.setTitle(title);
        }
        // The icon and message are passed even when null, so the controller decides what an empty
        // part shows.
        controller.setIcon(icon);
        controller.setMessage(message);
        if (view != null) {
            controller.setView(view);
        }
        if (positiveText != null) {
            // The listener may be null; the button is added only because its text is set.
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener, null);
        }
        if (negativeText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener, null);
        }
        if (items != null) {
            // The dialog's own context, so the items take the dialog theme's text colour.
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // itemsListener is read from this builder when the item is clicked, so a later
                    // setItems on the same builder changes this dialog's listener; the dialog is
                    // dismissed either way.
                    if (itemsListener != null) {
                        // The item's position is passed as the "which" argument, e.g. 2 for the
                        // third item.
                        itemsListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                }
            });
            // The list is set on the controller before onCreate, so setupContent can place it
            // where the message would go.
            controller.listView = list;
        }
        dialog.setCancelable(cancelable);
        // Always set, even when null, which replaces any earlier cancel listener.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public AppDialog build() {
        return create();
    }

    public AppDialog show() {
        AppDialog dialog = create();
        // The shown dialog is returned so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }
}
