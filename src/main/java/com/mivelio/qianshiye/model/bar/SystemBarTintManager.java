package com.mivelio.qianshiye.model.bar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar of an activity whose window has a translucent status bar
 * (FLAG_TRANSLUCENT_STATUS): a view of the status bar's height is laid over the top of the decor
 * view and takes the tint. Without that flag there is nothing to tint and the calls do nothing.
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		// The flag must already be set when this runs; setting it later adds no tint view.
		if ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			int height = 0;
			// If the system dimen is missing, height stays 0 and the tint view stays invisible
			// even when enabled.
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				height = activity.getResources().getDimensionPixelSize(resId);
			}
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// Starts hidden until setStatusBarTintEnabled(true).
			mStatusBarTintView.setVisibility(View.GONE);
			((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}
}
