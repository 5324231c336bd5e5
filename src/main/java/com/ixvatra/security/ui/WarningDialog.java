/*
 * Warning overlay built on FloatingWindow. The constructor inflates sys_warning_dialog into
 * contentView, widens the window and makes it RGBA, finds the logo, title, info and two buttons,
 * and registers this object as click and key listener across the layout tree. Clicking ok or
 * cancel removes the window through the inherited dismiss, and callers open it with the inherited
 * show. setOkListener swaps out that handler on the ok button only.
 */
package com.ixvatra.security.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

public final class WarningDialog extends FloatingWindow implements View.OnClickListener, View.OnKeyListener {
    private ImageView logoView;
    private TextView titleView;
    private TextView infoView;
    private Button okButton;

    @Override
	public void onClick(View v) {
    	// Makes the clicked view focusable first; clicks on anything other than the two buttons,
    	// such as the root layout, then do nothing more.
    	v.setFocusable(true);
    	if (v == okButton) {
    		dismiss();
    	} else if (v == cancelButton) {
    		dismiss();
    	}
	}

    public WarningDialog(Context context) {
        super(context);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 400 density-independent pixels turned into pixels, e.g. 400 × 2.0 = 800 px on a
        // density-2.0 screen.
        layoutParams.width = (int) (400 * dm.density);
        layoutParams.format = PixelFormat.RGBA_8888;
        contentView = LayoutInflater.from(context).inflate(R.layout.sys_warning_dialog, null);
        okButton = (Button) contentView.findViewById(R.id.ok);
        cancelButton = (Button) contentView.findViewById(R.id.cancle);
        titleView = (TextView) contentView.findViewById(R.id.title);
        infoView = (TextView) contentView.findViewById(R.id.info);
        logoView = (ImageView) contentView.findViewById(R.id.logo);
        okButton.setFocusable(true);
        okButton.requestFocus();
        // Runs after every view is found and walks the inflated tree from its root.
        bindClickListeners(contentView);
    }

    private void bindClickListeners(View parentView) {
        parentView.setOnClickListener(this);
        parentView.setOnKeyListener(this);
        // Exact class match: only views whose class is LinearLayout itself are descended into, so
        // children of subclasses or other ViewGroups get no listeners.
        if (parentView.getClass() == LinearLayout.class) {
            LinearLayout layout = (LinearLayout) parentView;
            
            for (int i=0; i<layout.getChildCount(); i++) {
                View childView = layout.getChildAt(i);
                bindClickListeners(childView);
            }
        }
    }

    private void setLogo(int logo) {
        logoView.setImageResource(logo);
    }
    
    /**
     * A 0 argument skips that view, keeping the text from the layout or from an earlier call.
     */
    private void setTexts(int title, int info, int okText, int cancelText) {
        if (title != 0) {
            titleView.setText(title);
        }
        if (info != 0) {
            infoView.setText(info);
        }
        if (okText != 0) {
            okButton.setText(okText);
        }
        if (cancelText != 0) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * A null argument skips that view, like a 0 id above; this overload has no way to set the
     * title.
     */
    public final void setTextValues(String info, String okText, String cancelText) {
        if (info != null) {
            infoView.setText(info);
        }
        if (okText != null) {
            okButton.setText(okText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    private void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Replaces this dialog as the ok button's click handler, so ok no longer dismisses by itself;
     * a null listener is ignored and the default stays.
     */
    public final void setOkListener(View.OnClickListener l) {
        if (l != null) {
            okButton.setOnClickListener(l);
        }
    }

    /**
     * Returning false leaves every key event unconsumed, so the views' normal key handling still
     * runs.
     */
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    private Button cancelButton;
}
