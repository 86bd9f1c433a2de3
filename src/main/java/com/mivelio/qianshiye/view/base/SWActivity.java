/*
 * Base activity that records the screen size and density in onCreate and builds a BaseFunction on
 * the window's decor view. IntentWebView, IntentWebView1 and syncData forward to that
 * BaseFunction. While a popup made by initPopupWindow exists, the window is dimmed, and dismissing
 * the popup restores full opacity. Subclasses can take and drop a partial wake lock, which
 * onDestroy releases, and both onStop and onDestroy try to unregister the base receiver. The back
 * key finishes the activity instead of taking the default path.
 */
package com.mivelio.qianshiye.view.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.controller.api.ApiResult;

/**
 * @ClassName: SWActivity
 * @Description: 带有广播的activity
 */
public class SWActivity extends Activity {
	private IntentFilter baseFilter;
	private ActionReceiver baseReceiver;
	private PowerManager.WakeLock wakeLock;// 电源锁

	protected String TAG = "";
	protected boolean loading;

	protected Context ctx = null;

	protected String enterTime = " ";
	protected String leaveTime = " ";

	protected int mScreenWidth;
	protected int mScreenHeight;
	protected float mDensity;
	protected int mDesityDpi;

	private long mExitTime;

	private View hintDialog;
	private PopupWindow popupWindow;

	private String pwdText = "";

	private BaseFunction mBaseFunction;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		String activityName = ctx.getClass().getName();

		// This field is set only here, so IntentWebView, IntentWebView1 and syncData work only
		// after super.onCreate has run.
		mBaseFunction=new BaseFunction(this,getWindow().getDecorView());

		// TAG becomes the simple class name, e.g. "com.mivelio.qianshiye.view.bill.BillActivity"
		// gives "BillActivity"; a name with no dot keeps the whole string because lastIndexOf
		// returns -1.
		TAG = activityName.substring(activityName.lastIndexOf(".") + 1);

		// The four screen values are read once here and never updated afterwards, so subclasses
		// should read them only after calling super.onCreate.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 屏幕宽度
		mScreenHeight = metric.heightPixels; // 屏幕高度
		mDensity = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		mDesityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override  
        public void onReceive(Context context, Intent intent) {  
        }  
	} 
	
	public class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterBaseReceiver();
		releaseWakeLock();
	}

	@SuppressLint("HandlerLeak")
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			switch (msg.what) {
			}
		}
	};

	/**
	 * The view is wrapped in a focusable, outside-touchable popup sized to its content. The window
	 * is dimmed to 0.7 as soon as this runs, not when the popup is shown, and the dismiss listener
	 * sets it back to 1. Callers still have to show the returned popup themselves.
	 */
	protected PopupWindow initPopupWindow(View dialogView) {

		hintDialog = dialogView;

		popupWindow = new PopupWindow(hintDialog, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// An empty ColorDrawable gives the popup a background, which the platform needs on older
		// versions before outside touches or the back key can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		backgroundAlpha(0.7f);
		popupWindow.setOnDismissListener(new popupDismissListener());
		return popupWindow;
	}

	class popupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	// 设置添加屏幕的背景透明度
	public void backgroundAlpha(float bgAlpha) {
		// This changes the alpha of the activity's whole window; 0.7 lets 30% of what is behind
		// show through, and 1f makes the window fully opaque again.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();

		unregisterBaseReceiver();
	}

	/**
	 * Back finishes the activity directly and returns true, so the event goes no further; every
	 * other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void findViewById() {
	};

	protected void setListener() {
	};

	protected void init() {
	};

	public void jump() {
	};
	
	protected void btn_back_click(View view) {
	};

	protected void btn_function_click(View view) {
	};

	/**
	 * 申请设备电源锁
	 */
	protected void acquireWakeLock() {
		// Only the first call creates and acquires the lock, and later calls while the field is
		// set do nothing, so one release matches one acquire. PARTIAL_WAKE_LOCK keeps the CPU
		// running but not the screen, and the lock is tagged with the activity's canonical class
		// name.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass()
					.getCanonicalName());
			if (wakeLock != null) {
				Log.i(TAG, "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	/**
	 * 释放设备电源锁
	 */
	protected void releaseWakeLock() {
		// Only a lock that is still held is released, and the field is then cleared so that a
		// later acquireWakeLock builds a new one.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.i(TAG, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * Both onStop and onDestroy call this. Any exception from unregisterReceiver is swallowed, so
	 * a repeated call during teardown does not throw.
	 */
	private void unregisterBaseReceiver() {
		if (baseReceiver != null) {
			try {
				unregisterReceiver(baseReceiver);
			} catch (Exception e) {

			}
			baseFilter = null;
		}
	}
	
	/**
	 * IntentWebView and IntentWebView1 pass straight through to the BaseFunction overloads that
	 * take a Configs.HtmlUrls or a title and URL.
	 */
	public void IntentWebView(Configs.HtmlUrls mHtmls ) {
        mBaseFunction.IntentWebView(mHtmls);
    }
	
	public void IntentWebView1(String title, String url) {
        mBaseFunction.IntentWebView(title,url);
    }

	public void syncData(ApiResult mApiResult, boolean bShowProgress){
        mBaseFunction.syncData(mApiResult,bShowProgress);
    }

	public void connectionActived() {
	}
}
