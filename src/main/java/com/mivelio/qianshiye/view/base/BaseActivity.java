/*
 * Base for the app's screens. It implements BaseView by handing every header, navigation and sync
 * call to one BaseFunction bound to the window's decor view. onCreate runs a fixed set-up order:
 * status bar tint, the subclass layout, a visible back button that finishes the activity, the
 * subclass views and listeners, then the hotline icon. If any step throws, it logs the error
 * instead of crashing. Each resume reruns initData and then replays the JSON string extra
 * "intentdata" through onIntentData. onNewIntent delivers the same payload at once and also swaps
 * in the new intent.
 */
package com.mivelio.qianshiye.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements BaseView {
	private BaseFunction mBaseFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Views are looked up from the decor view at call time, so ones inflated later by
			// setLayoutID are still found.
			mBaseFunction = new BaseFunction(this,getWindow().getDecorView());
			setSystemBar(R.color.black);
			// This must come before setViews and the back, tel and header calls, because those
			// find their views in the layout the subclass sets here.
			setLayoutID();
			setBack(true);
			setViews();
			setListens();
			setTelListen();
		} catch (Exception e) {
			Logs.e("baseAct",e.toString());
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void setBack(boolean b) {
		mBaseFunction.setBack(b);
	}
	public void setBack(boolean b,View.OnClickListener mlsn) {
		mBaseFunction.setBack(b,mlsn);
	}
	public void setBack(View.OnClickListener mlsn) {
		mBaseFunction.setBack(mlsn);
	}
	public void setTelListen() {
		mBaseFunction.setTelListen();
	}
	public void setRight(String s,View.OnClickListener cls) {
		mBaseFunction.setRight(s, cls);
	}
	public void setTitle(String s) {
		mBaseFunction.setTitle(s);
	}
	public void setText(int id,String text) {
		mBaseFunction.setText(id,text);
	}
	public void setFocus(int id) {
		mBaseFunction.setFocus(id);
	}
	public void syncData(final ApiResult mApiResult, boolean bShowProgress) {
		mBaseFunction.syncData(mApiResult, bShowProgress);
	}

	@Override
	protected void onResume() {
		try {
			initData();
			try {
				// With no "intentdata" extra, the null string makes the JSONObject constructor
				// throw, so onIntentData is skipped rather than called with empty data.
				onIntentData(new JSONObject(getIntent().getStringExtra("intentdata")));
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		// Even after a failing initData, as the framework requires.
		try {
			super.onResume();
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void IntentWebView(Configs.HtmlUrls mHtmls) {
		mBaseFunction.IntentWebView(mHtmls);
	}
	@Override
	public void IntentActivity(Class<?> start_class) {
		mBaseFunction.IntentActivity(start_class, null);
	}
	
	@Override
	public void IntentActivity(Class<?> start_class, int nItem) {
		mBaseFunction.IntentActivity(start_class, nItem);
	}
	@Override
	public void IntentActivity(java.lang.Class<?> start_class,JSONObject data) {
		mBaseFunction.IntentActivity(start_class, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// the next onResume reads the new intent's data, not the old one's
		setIntent(intent);
		try {
			onIntentData(new JSONObject(intent.getStringExtra("intentdata")));
		} catch (Exception e) {
		}
	}

	@Override
	public void setSystemBar(int res) {
		mBaseFunction.setSystemBar(res);
	}
	public void setTranslucentStatus(boolean on) {
		mBaseFunction.setTranslucentStatus(on);
	}
}
