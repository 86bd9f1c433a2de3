/*
 * Shared helper behind BaseActivity and BaseSwitchFragment. It holds the host activity and a
 * parent view, finds header widgets in that view by id, and starts activities with data packed as
 * a JSON string under "intentdata", which the base classes later pass to onIntentData. Most
 * methods swallow exceptions, so a layout without a given id simply leaves that feature off.
 * syncData reloads the signed-in user's profile, stores it in BaseApp before forwarding each
 * callback, and logs the user out when the server reports failure. The status bar helpers set the
 * translucent flag and a tint.
 */
package com.mivelio.qianshiye.view.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.bar.SystemBarTintManager;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.view.login.LoginActivity;
import com.mivelio.qianshiye.view.main.MainActivity;
import com.mivelio.qianshiye.view.webview.BaseWebView1Activity;
import com.mivelio.qianshiye.view.webview.BaseWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFunction {
	private Activity mActivity;
	private View mParentView;
	/**
	 * These are cached on first use by setRight and setTitle, so a helper stays tied to the views
	 * of the parent it was built with.
	 */
	private TextView text_title,text_right;
	private View header_title_layout;
	public BaseFunction(Activity mActivity,View mParentView) {
		this.mActivity = mActivity;
		this.mParentView = mParentView;
	}
	public void setTelListen() {
		try {
			// The centre and right buttons both open the dialer prefilled with the same number,
			// without placing the call. No listener is set here for the left button.
			mParentView.findViewById(R.id.chat_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessDialog mMessDialog = new MessDialog(mActivity);
					mMessDialog.setTitle("联系客服");
					mMessDialog.setMsg("是否拨打热线电话？");
					mMessDialog.setLeftText("取消");
					mMessDialog.setCenterText("还款热线");
					mMessDialog.setRightText("呼叫客服");
					mMessDialog.setOnCenterListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
					    	mActivity.startActivity(intent);
						}
					});
					mMessDialog.setOnRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
				    		mActivity.startActivity(intent);
						}
					});
					mMessDialog.show();
				}
			});
		} catch (Exception e) {
		}
	}
	public void setBack(boolean b) {
		View.OnClickListener o = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.finish();
			}
		};
		// Hiding passes no listener, so a click handler set earlier stays on the now invisible
		// view. Showing attaches one that finishes the activity.
		setBack(b,!b ? null : o);
	}
	public void setBack(boolean b,View.OnClickListener mlsn) {
		try {
			View back = mParentView.findViewById(R.id.rel_back);
			// INVISIBLE rather than GONE keeps the back button's space, so the header layout does
			// not shift.
			back.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
			if(b && mlsn != null) {
				back.setOnClickListener(mlsn);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * A null listener is ignored entirely, leaving both visibility and handler unchanged.
	 */
	public void setBack(View.OnClickListener mlsn) {
		if(mlsn != null) {
			setBack(true, mlsn);			
		}
	}
	public void setRight(String s,View.OnClickListener cls) {
		try {
			if(text_right == null)
				text_right = (TextView)mParentView.findViewById(R.id.text_right);
			// A null label hides the right text but leaves any earlier click handler on it. A
			// label with a null handler keeps the old handler.
			if(s == null) {
				text_right.setVisibility(View.INVISIBLE);
			}else {
				text_right.setVisibility(View.VISIBLE);
				text_right.setText(s);
				if(cls != null) {
					text_right.setOnClickListener(cls);
				}
			}
		} catch (Exception e) {
		}
	}
	public void setTitle(String s) {
		try {
			if(text_title == null)
				text_title = (TextView)mParentView.findViewById(R.id.text_title);
			if(header_title_layout == null)
				header_title_layout = mParentView.findViewById(R.id.header_title_layout);
			// A null title hides the whole header layout with GONE, so it takes no space, unlike
			// the back and right items.
			header_title_layout.setVisibility(s == null ? View.GONE : View.VISIBLE);
			if(s != null)
				text_title.setText(s);
		} catch (Exception e) {
		}
	}
	public void setText(int id,String text) {
		try {
			View v = mParentView.findViewById(id);
			// Views that are not found, or are not text views, are ignored.
			if(v instanceof TextView)
				((TextView)v).setText(text);
			else if(v instanceof EditText) 
				((EditText)v).setText(text);
			else if(v instanceof Button) 
				((Button)v).setText(text);
		} catch (Exception e) {
		}
	}
	public void setFocus(int id) {
		try {
			View v = mParentView.findViewById(id);
			if(v instanceof EditText) 
				((EditText)v).requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void syncData(final ApiResult mApiResult, boolean bShowProgress) {
		// When no user data is stored this does nothing, so callers waiting on onFinish get no
		// call in that case.
		if(BaseApp.getApp().getUserInfo().getUserData() != null) {
			try {
				String sPwd = BaseApp.getApp().getUserInfo().getUserPwd();
				String sPhone = BaseApp.getApp().getUserInfo().getUserPhone();
				// An empty stored phone or password sends the user to login instead of calling the
				// server, and mApiResult is not called on this path.
				if(sPhone == null || sPhone.length() <= 0 || sPwd == null || sPwd.length() <= 0) {
					Mess.show("请重新登录");
					IntentActivity(LoginActivity.class);
					return;
				}
			} catch (Exception e) {
			}
			ApiParams params = new ApiParams(mActivity,ApiMethods.UserInfo,null, true,bShowProgress);
	    	new ApiUtil(params,new ApiResult(){
				@Override
				public void onSuccess(String sMsg, String sData) {
					try {
						// The server's data string replaces the stored user data. If it is not
						// valid JSON, the old data stays and the caller still gets onSuccess.
						JSONObject arrUser = new JSONObject(sData);
						BaseApp.getApp().getUserInfo().setUserData(arrUser);
					} catch (JSONException e1) {
					}
					if(mApiResult != null)
						mApiResult.onSuccess(sMsg, sData);
				}
				@Override
				public void onFail(String sMsg, String sData) {
					if(mApiResult != null)
						mApiResult.onFail(sMsg, sData);
					// The caller is told first. Then the message is shown, and Logout with
					// MainActivity signs off, clears the user data and opens the main screen on
					// item 0.
					Mess.show(sMsg);
					BaseApp.getApp().Logout(mActivity,MainActivity.class);
				}
				@Override
				public void onError(String sError) {
					if(mApiResult != null)
						mApiResult.onError(sError);
				}
				@Override
				public void onFinish() {
					if(mApiResult != null)
						mApiResult.onFinish();
				}
			}, "https://api.example/sgw/member/submit.do");
		}
	}
	
	/**
	 * Passes {"title": sTitle, "url": sUrl} to BaseWebViewActivity. IntentWebView1 does the same
	 * for BaseWebView1Activity.
	 */
	public void IntentWebView(String sTitle,String sUrl) {
		JSONObject arrData = new JSONObject();
		Log.i("intent_url", "intent_url"+sTitle+sUrl);
		try {
			
			arrData.put("title", sTitle);
			arrData.put("url", sUrl);
		} catch (Exception e) {
		}
		IntentActivity(BaseWebViewActivity.class, arrData);
	}
	public void IntentWebView1(String sTitle,String sUrl) {
		JSONObject arrData = new JSONObject();
		Log.i("intent_url", "intent_url"+sTitle+sUrl);
		try {
			arrData.put("title", sTitle);
			arrData.put("url", sUrl);
		} catch (Exception e) {
		}
		IntentActivity(BaseWebView1Activity.class, arrData);
	}
	public void IntentWebView(Configs.HtmlUrls mHtmls) {
		IntentWebView(mHtmls.getTitle(),mHtmls.getUrl());	
	}
	public void IntentActivity(Class<?> start_class) {
		IntentActivity(start_class, null);
	}
	
	/**
	 * For example, nItem 2 becomes {"item":2}, sent as the string extra "intentdata".
	 */
	public void IntentActivity(Class<?> start_class, int nItem) {
		JSONObject data = new JSONObject();
		try {
			data.put("item", nItem);
		} catch (JSONException e) {
		}
		IntentActivity(start_class, data);
	}
	public void IntentActivity(java.lang.Class<?> start_class,JSONObject data) {
    	try {		    	
			Intent intent = new Intent(mActivity, start_class);
			// A null data object starts the activity with no extra, so the target's onIntentData
			// is not called.
			if(data != null) {
				Bundle bundle = new Bundle();
				bundle.putString("intentdata", data.toString());
		    	intent.putExtras(bundle);
			}
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}
	public void setSystemBar(int res) {
		// FLAG_TRANSLUCENT_STATUS exists from API level 19, but the tint manager below is applied
		// on older versions too.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
        SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(res);
	}
	/**
	 * 设置透明状态栏
	 * 需要android api 19 以上支持
	 */
	@TargetApi(19) 
	public void setTranslucentStatus(boolean on) {
	    Window win = mActivity.getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    // Only the translucent-status bit changes: OR sets it, and AND with its complement clears
	    // it, leaving the other window flags as they were.
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
}
