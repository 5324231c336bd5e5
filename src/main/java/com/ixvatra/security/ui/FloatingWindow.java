/*
 * Shows and removes a view as a separate window through WindowManager, with subclasses supplying
 * contentView and adjusting layoutParams. The constructor sets an overlay window type,
 * wrap-content size and centred gravity. show adds the view and dismiss removes it, each guarded
 * by the isShowing flag so a repeated call does nothing. The flag changes only after the
 * WindowManager call returns, so a failed add leaves the window marked hidden and a later show
 * tries again.
 */
package com.ixvatra.security.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindow {
	protected WindowManager windowManager;
	protected View contentView;
	protected WindowManager.LayoutParams layoutParams;
	private Context context;
	private boolean isShowing = false;
	public FloatingWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// An overlay window needs the SYSTEM_ALERT_WINDOW permission. Without it addView throws, and
		// that is caught in show(). From Android 8 apps may only add TYPE_APPLICATION_OVERLAY.
		layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
	}
	
	public final void dismiss() {
		if (isShowingState() && contentView != null && windowManager != null) {
			try {
				// If removeView throws, isShowing stays true, so dismiss can be called again.
				windowManager.removeView(contentView);
				isShowing = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public final void show() {
		if (!isShowingState() && contentView != null && windowManager != null 
				&& layoutParams != null) {
			try {
				windowManager.addView(contentView, layoutParams);
				isShowing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean isShowingState() {
		return isShowing;
	}
}
