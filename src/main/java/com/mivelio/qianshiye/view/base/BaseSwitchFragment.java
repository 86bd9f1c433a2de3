/*
 * Base for fragments shown as pages. Like BaseActivity it implements BaseView through a
 * BaseFunction, but this one is bound to the fragment's own root view. That view is built once by
 * the subclass's initView and reused whenever the fragment's view is recreated. Set-up runs in
 * onActivityCreated with the back button hidden. initData runs there once per fragment instance,
 * and again each time the page becomes visible; hidden pages get onPause called directly.
 */
package com.mivelio.qianshiye.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.controller.api.ApiResult;

import org.json.JSONObject;

public abstract class BaseSwitchFragment extends Fragment implements BaseView {
	/**
	 * This is reset in onCreate, so the first onActivityCreated of each instance calls initData.
	 */
	private Boolean hasInitData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasInitData = false;
	}

	/**
	 * support-v4 r7's Fragment has no getContext(); the host activity is the context.
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void setLayoutID() {

	}

	@Override
	public void setBack(boolean b) {
		// A null listener changes only visibility, so unlike BaseActivity no finish handler is
		// attached.
		mBaseFunction.setBack(b, null);
	}

	public void setBack(boolean b, View.OnClickListener mlsn) {
		mBaseFunction.setBack(b, mlsn);
	}

	@Override
	public void setBack(View.OnClickListener mlsn) {
		mBaseFunction.setBack(mlsn);
	}

	@Override
	public void setRight(String s, View.OnClickListener cls) {
		mBaseFunction.setRight(s, cls);
	}

	@Override
	public void setTitle(String s) {
		mBaseFunction.setTitle(s);
	}

	@Override
	public void syncData(ApiResult mApiResult, boolean bShowProgress) {
		mBaseFunction.syncData(mApiResult, bShowProgress);
	}

	@Override
	public void setText(int id, String text) {
		mBaseFunction.setText(id, text);
	}

	@Override
	public void setFocus(int id) {
		mBaseFunction.setFocus(id);
	}

	@Override
	public void onIntentData(JSONObject data) {

	}

	private PopupWindow popupWindow;
	private BaseFunction mBaseFunction;
	protected View rootView;
	private View hintDialog;

	abstract protected View initView(LayoutInflater inflater,
			ViewGroup container);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// A kept rootView means initView runs once per instance, while the helper is still
			// rebuilt each time around that same view.
			rootView = initView(inflater, container);
		}
		mBaseFunction = new BaseFunction(getActivity(), rootView);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if (isVisibleToUser) {
				// The pager can call this before onCreateView, while the helper is still null.
				// Exceptions from initData or onPause are dropped here.
				initData();
			} else {
				onPause();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			setViews();
			setBack(false);
			setListens();
			setTelListen();
			// initData can still run a second time through setUserVisibleHint when the page is
			// shown.
			if (!hasInitData) {
				initData();
				hasInitData = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void setSystemBar(int res) {
		mBaseFunction.setSystemBar(res);
	}

	@Override
	public void IntentActivity(Class<?> start_class) {
		mBaseFunction.IntentActivity(start_class, null);
	}

	@Override
	public void IntentActivity(Class<?> start_class, int nItem) {
		mBaseFunction.IntentActivity(start_class, nItem);
	}

	public void IntentWebView(String sTitle, String sUrl) {
		mBaseFunction.IntentWebView(sTitle, sUrl);
	}
	public void IntentWebView1(String sTitle, String sUrl) {
		mBaseFunction.IntentWebView1(sTitle, sUrl);
	}
	@Override
	public void IntentWebView(Configs.HtmlUrls mHtmls) {
		mBaseFunction.IntentWebView(mHtmls);
	}

	public void IntentActivity(java.lang.Class<?> start_class, JSONObject data) {
		mBaseFunction.IntentActivity(start_class, data);
	}

	@Override
	public void setTelListen() {
		mBaseFunction.setTelListen();
	}
}
