/*
 * Contract shared by BaseActivity and BaseSwitchFragment, so page code can set up the header, sync
 * the user, and open screens or web pages the same way in either host. The hooks setLayoutID,
 * setViews, setListens, initData and onIntentData are called by the base classes in their own
 * lifecycle order.
 */
package com.mivelio.qianshiye.view.base;

import android.app.Activity;
import android.view.View;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.controller.api.ApiResult;

import org.json.JSONObject;

public interface BaseView {
	public Activity getActivity();
	public void setLayoutID();
	public void setBack(boolean b);
	public void setBack(View.OnClickListener mlsn);
	public void setTelListen();
	public void setRight(String s,View.OnClickListener cls);
	public void setTitle(String s);
	public void syncData(ApiResult mApiResult, boolean bShowProgress);
	public void setText(int id,String text);
	public void setFocus(int id);
	public void setViews();
	public void setListens();
	public void initData();
	public void onIntentData(JSONObject data);
	public void IntentWebView(Configs.HtmlUrls mHtmls);
	public void IntentActivity(Class<?> start_class);
	public void IntentActivity(Class<?> start_class, int nItem);
	public void setSystemBar(int res);
	public void IntentActivity(java.lang.Class<?> start_class, JSONObject data);
}
