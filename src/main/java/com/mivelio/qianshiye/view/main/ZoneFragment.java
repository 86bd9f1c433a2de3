/*
 * Shows the account page: setViews looks up the widgets and must run before setListens and
 * initData, because both use the fields it fills. setListens wires logout, login, register,
 * password change and the menu rows m1 to m9. Most rows open web pages whose URLs get the user ID
 * or the stored token appended, while m2 first asks the server for a credit state. initData,
 * through initUser, fills the name, phone, credit figures and invite code from the user JSON held
 * by BaseApp. A password change is validated, submitted, stored, then followed by a fresh login
 * whose reply reloads that JSON and the screen.
 */
package com.mivelio.qianshiye.view.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.DisplayImage;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseSwitchFragment;
import com.mivelio.qianshiye.view.login.LoginActivity;
import com.mivelio.qianshiye.view.reg.RegActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFragment extends BaseSwitchFragment {
	private View but_logout;
	private View show_credit;
	private TextView txt_user,txt_phone,creditUsed,creditAmount,invate_code;

	private View show_login_tip;
	private View show_change_user;
	private Button login_btn,reg_btn;
	private PullToRefreshScrollView scroll;
	private ImageView head_pic;
	private SPManage spManage=null;
	private Button btn_ok;
	private View viewHint;
	private TextView txt_hint;
	private LinearLayout linear_main;
	private PopupWindow popupWindow;
	private View but_change_pwd;
	private MessDialog mChangePwdDialog;
	private View m1,m2,m3,m4,m5,m6,m7,m8,m9;
	private View wrapperView;
	/**
	 * Last credit state read by checkCreditState; each successful reply overwrites it before it is
	 * compared with "2", "0", "1" and "-1".
	 */
	private String state1="7";
	/**
	 * 重写父类initView方法 继承fragment必须实现
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_zone, container,
				false);
		return contentView;
	}

	@Override
	public void setViews() {
		but_logout=getView().findViewById(R.id.but_logout);
		show_credit=getView().findViewById(R.id.show_credit);
		txt_user=(TextView)getView().findViewById(R.id.txt_user);
		txt_phone=(TextView)getView().findViewById(R.id.txt_phone);
		creditUsed=(TextView)getView().findViewById(R.id.creditUsed);
		creditAmount=(TextView)getView().findViewById(R.id.creditAmount);
		invate_code=(TextView)getView().findViewById(R.id.invate_code);
		show_login_tip=getView().findViewById(R.id.show_login_tip);
		show_change_user=getView().findViewById(R.id.show_change_user);
		login_btn=(Button)getView().findViewById(R.id.login_btn);
		reg_btn=(Button)getView().findViewById(R.id.reg_btn);
		scroll=(PullToRefreshScrollView)getView().findViewById(R.id.ScrollView_pull);
		head_pic=(ImageView)getView().findViewById(R.id.head_pic);
		// The hint layout is inflated with no parent because it becomes the popup's content;
		// txt_hint and btn_ok are looked up in it, not in the fragment view.
		viewHint = View.inflate(getActivity(), R.layout.hintdialog, null);
		txt_hint = (TextView)viewHint.findViewById(R.id.txt_hint);
		linear_main = (LinearLayout)getView().findViewById(R.id.linear_main);
		
		btn_ok=(Button)viewHint.findViewById(R.id.btn_ok);
		DisplayImage.displayImage("drawable://"+R.drawable.head_pic,head_pic);
		
		but_change_pwd=getView().findViewById(R.id.but_change_pwd);
		m1=getView().findViewById(R.id.m1);
		m2=getView().findViewById(R.id.m2);
		m3=getView().findViewById(R.id.m3);
		m4=getView().findViewById(R.id.m4);
		m5=getView().findViewById(R.id.m5);
		m6=getView().findViewById(R.id.m6);
		m7=getView().findViewById(R.id.m7);
		m8=getView().findViewById(R.id.m8);
		m9=getView().findViewById(R.id.m9);
		
		// Created here so that click handlers running later can read the token appended to several
		// URLs.
		spManage= new SPManage(getActivity());
	}

	@Override
	public void setListens() {
		but_logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MessDialog mMessDialog=new MessDialog(getContext());
				mMessDialog.setTitle("提示");
				mMessDialog.setMsg("确认退出账户？");
				mMessDialog.setLeftText("取消");
				mMessDialog.setRightText("确认");
				mMessDialog.setOnRightListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// initUser treats null user data as logged out, so clearing it here makes
						// the next refresh show the login prompt.
						BaseApp.getApp().getUserInfo().setUserData(null);
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
				mMessDialog.show();
			}
		});
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentActivity(LoginActivity.class);
				show_login_tip.setVisibility(View.GONE);
			}
		});
		
		reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentActivity(RegActivity.class);
			}
		});
		
		but_change_pwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The dialog and wrapperView are built only on the first click and then reused;
				// changePwd reads its fields from the same wrapperView.
				if(mChangePwdDialog==null){
					wrapperView=LayoutInflater.from(getActivity()).inflate(R.layout.flate_changepwd,null);
					mChangePwdDialog=new MessDialog(getActivity());
					mChangePwdDialog.setClickDissMiss(false);
					mChangePwdDialog.setTitle("修改密码");
					mChangePwdDialog.setWrapperView(wrapperView);
					mChangePwdDialog.setLeftText("取消");
					mChangePwdDialog.setRightText("确定");
					mChangePwdDialog.setOnLeftListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mChangePwdDialog.dismiss();
						}
					});
					// The right button does not dismiss the dialog itself; it stays open after a
					// failed check and closes only in changePwd's success callback.
					mChangePwdDialog.setOnRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							changePwd();
						}
					});
				}
				EditText old_pwd=(EditText)wrapperView.findViewById(R.id.old_pwd);
				EditText new_pwd=(EditText)wrapperView.findViewById(R.id.new_pwd);
				EditText new_pwd2=(EditText)wrapperView.findViewById(R.id.new_pwd2);
				// The fields are emptied on every open, so a reopened dialog never shows the
				// previous attempt.
				old_pwd.setText("");
				new_pwd.setText("");
				new_pwd2.setText("");
				mChangePwdDialog.show();
			}
		});
		
		m1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The user ID is appended directly to the Invest URL with no separator added.
				IntentWebView1(Configs.HtmlUrls.Invest.getTitle(),Configs.HtmlUrls.Invest.getUrl()+BaseApp.getApp().getUserInfo().getUserID());
			}
		});
		m2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				checkCreditState();
			
			}
		});
		// 银行账户
		m3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The token is appended straight to the configured URL, followed by an extra
				// _appwebview=1 query parameter; m4 builds its SetBank URL the same way.
				IntentWebView1(Configs.HtmlUrls.GetBank.getTitle(),Configs.HtmlUrls.GetBank.getUrl()+(spManage.getToken())+"&_appwebview=1");
			}
		});

		m4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentWebView1(Configs.HtmlUrls.SetBank.getTitle(),Configs.HtmlUrls.SetBank.getUrl()+(spManage.getToken())+"&_appwebview=1");
			}
		});
		m5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentWebView(Configs.HtmlUrls.AboutUs);
			}
		});
		
		m6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentWebView(Configs.HtmlUrls.Question);
			}
		});
		
		m7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// getString throws JSONException when loanFlg is missing, which falls through
					// to the message below; only the value "1" opens the agreement, and the return
					// skips the message.
					if(BaseApp.getApp().getUserInfo().getUserData().getString("loanFlg").equals("1")){
						try {
							IntentWebView(Configs.HtmlUrls.Agreement.getTitle(),Configs.HtmlUrls.Agreement.getUrl()+BaseApp.getApp().getUserInfo().getUserID());
						} catch (Exception e) {
						}
						return;
					}
				} catch (JSONException e) {
				}
				Mess.show("您还没有借过款哦！");
				
			}});
		m8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentWebView(Configs.HtmlUrls.QChat);
			}
		});
		m9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Dismissing runs popupDismissListener, which restores full window brightness; the
				// "zone" broadcast is sent whether or not the popup was showing.
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent intent=new Intent("zone");
		    	getActivity().sendBroadcast(intent);
			}
		});
	
	}
	//检测借款资格
	private void checkCreditState(){
		// The customer number comes from the user ID, and the platform and channel IDs are fixed;
		// the token travels in the URL query, not in this map.
		Map<String,Object> map = new HashMap<String, Object>();
		try {
			map.put("customerNo",BaseApp.getApp().getUserInfo().getUserID());
			map.put("platformId","1002");
			map.put("channelId","10000");
		} catch (Exception e) {}
		new ApiUtil(map,new ApiResult(){
			@Override
			public void onSuccess(String sMsg, String sData) {
				try {
					if(sData!=null){
						JSONObject mjsonData = new JSONObject(sData);
						 // A reply without data.state throws here and is caught below as a format
						 // error.
						 state1=mjsonData.getJSONObject("data").getString("state");
						// For example, state "1" builds a popup, sets the text to under review and
						// cannot borrow, and shows it centred over linear_main; state "2" skips
						// the popup and opens the Bank page with the token. A state not listed
						// keeps whatever text txt_hint already had.
						if(!state1.equals("2")){
							popupWindow=initPopupWindow(viewHint);
								if(state1.equals("0"))txt_hint.setText("未认证完成！");
								if(state1.equals("1"))txt_hint.setText("审核中，暂不能借款！");
								if(state1.equals("-1"))txt_hint.setText("审核失败，不能借款！");
							if(!popupWindow.isShowing()){
								popupWindow.showAtLocation(linear_main, Gravity.CENTER, 0, 0);
								// This 0.4 dimming replaces the 0.7 set inside initPopupWindow a
								// few lines earlier.
								backgroundAlpha(0.4f);	
							}else{
								popupWindow.dismiss();
							}	
						}else{
							IntentWebView1(Configs.HtmlUrls.Bank.getTitle(),Configs.HtmlUrls.Bank.getUrl()+(spManage.getToken())+"&_appwebview=1");
						}
						
					}
				} catch (Exception e) {
					Mess.show("服务器返回格式错误！");
				}
			}
			@Override
			public void onFail(String sMsg, String sData) {}
			@Override
			public void onError(String sError) {
				Mess.show(sError);
			}
			@Override
			public void onFinish() {}
		}, "https://api.example/member/auth/getCreditState.do?token="+spManage.getToken());
	}
	/**
	 * Checks run in a fixed order: old password filled; new password filled and 6 to 20
	 * characters; new differs from old; confirmation filled and equal to new. The first failing
	 * check shows a message, focuses that field and returns.
	 */
	private void changePwd() {
		EditText old_pwd=(EditText)wrapperView.findViewById(R.id.old_pwd);
		EditText new_pwd=(EditText)wrapperView.findViewById(R.id.new_pwd);
		EditText new_pwd2=(EditText)wrapperView.findViewById(R.id.new_pwd2);
		String sOldPwd=old_pwd.getText().toString();
		if(sOldPwd.length()<=0){
			Mess.show("旧密码不得为空！");
			old_pwd.requestFocus();
			return ;
		}
		final String sNewPwd=new_pwd.getText().toString();
		if(sNewPwd.length()<=0){
			Mess.show("新密码不得为空！");
			new_pwd.requestFocus();
			return ;
		}else if(sNewPwd.length()<6||sNewPwd.length()>20){
			Mess.show("新密码长度必须在6-20位！");
			new_pwd.requestFocus();
			return ;
		}
		if(sNewPwd.equals(sOldPwd)){
			Mess.show("新旧密码不得相同！");
			new_pwd.requestFocus();
			return ;
		}
		
		String sNewPwd2=new_pwd2.getText().toString();
		if(sNewPwd2.length()<=0){
			Mess.show("确认新密码不得为空！");
			new_pwd2.requestFocus();
			return ;
		}else if(!sNewPwd.equals(sNewPwd2)){
			Mess.show("两次密码不一致！");
			new_pwd2.requestFocus();
			return ;
		}
		// sNewPwd is final because the success callback captures it to store the new password.
		JSONObject json=new JSONObject();
		try {
			json.put("mobile",BaseApp.getApp().getUserInfo().getUserPhone());
			json.put("oldPassword",sOldPwd);
			json.put("newPassword",sNewPwd);
		} catch (Exception e) {
			Mess.show("请输入正确的格式");
			return;
		}
		ApiParams params=new ApiParams(getActivity(),ApiMethods.ChangePwd,json,false);
		new ApiUtil(params,new ApiResult(){
			@Override
			public void onSuccess(String sMsg, String sData) {
				//修改密码，重新登录
				mChangePwdDialog.dismiss();
				try {
					Mess.show("修改成功！");
					BaseApp.getApp().getUserInfo().changPwd(sNewPwd);
					beforeChanged();
				} catch (Exception e) {
					Mess.show("服务器返回格式错误！");
				}
			}
			@Override
			public void onFail(String sMsg, String sData) {
				Mess.show(sMsg);
			}
			@Override
			public void onError(String sError) {
				Mess.show(sError);
			}

			@Override
			public void onFinish() {}
		},"https://api.example/sgw/member/submit.do");
	}
	/**
	 * Logs in again with the phone and stored password (sent as enPassword), replaces the user
	 * data with the reply's "data" object, and reruns initData to refresh the screen.
	 */
	private void beforeChanged() {
		JSONObject json=new JSONObject();
		try {
			json.put("username",BaseApp.getApp().getUserInfo().getUserPhone());
			json.put("enPassword",BaseApp.getApp().getUserInfo().getUserPwd());
		} catch (Exception e) {
			Mess.show("请输入正确的格式");
			return;
		}
		ApiParams params=new ApiParams(getActivity(),ApiMethods.loginsubmit,json,false,true);
		new ApiUtil(params,new ApiResult(){
			@Override
			public void onSuccess(String sMsg, String sData) {
				try {
					JSONObject arrUser=new JSONObject(sData);
					BaseApp.getApp().getUserInfo().setUserData(arrUser.getJSONObject("data"));
					initData();
				} catch (Exception e) {
					Mess.show("服务器返回格式错误！");
				}
			}
			@Override
			public void onFail(String sMsg, String sData) {
				Mess.show(sMsg);
			}
			@Override
			public void onError(String sError) {
				Mess.show(sError);
			}

			@Override
			public void onFinish() {}
		},"https://api.example/sgw/member/submit.do");
		
	}

	/**
	 * 根据当前登录用户数据刷新界面
	 */
	private void initUser() {
		try {
			JSONObject arrUserData =BaseApp.getApp().getUserInfo().getUserData();
			show_change_user.setVisibility(arrUserData==null?View.GONE:View.VISIBLE);
			show_credit.setVisibility(arrUserData==null?View.GONE:View.VISIBLE);
			
			if(arrUserData==null){
				txt_user.setText("您好！请先登录");
				txt_phone.setText("");
				return;
			}else{
				try {
					Log.i("money","money"+BaseApp.getApp().getUserInfo().getUserData().getString("creditUsed"));
					// The credit figures are parsed as doubles and rounded, so "1234.56" shows as
					// 1235; a missing or non-numeric value keeps the previous text.
					creditUsed.setText("已使用额度："+Math.round(Double.parseDouble((BaseApp.getApp().getUserInfo().getUserData().getString("creditUsed")))));			
				} catch (Exception e) {}
				try {
					creditAmount.setText("信用额度："+Math.round(Double.parseDouble(BaseApp.getApp().getUserInfo().getUserData().getString("creditAmount"))));					
				} catch (Exception e) {}
			}
			
			txt_user.setText("您好！");
			txt_phone.setText(ValidateUtil.replacePhone(BaseApp.getApp().getUserInfo().getUserPhone()));
			String invite_code="";
			// The invite code is masked with the same replacePhone helper as the phone number;
			// when the key is absent, the label shows an empty value.
			if(BaseApp.getApp().getUserInfo().getUserData().has("invitedCode")){
				invite_code=BaseApp.getApp().getUserInfo().getUserData().getString("invitedCode");
				invate_code.setText("推荐码："+ValidateUtil.replacePhone(invite_code));
			}else{
				invate_code.setText("推荐码："+"");
			}
			
		} catch (Exception e) {}
	}
	
	@Override
	public void initData(){
		// beforeChanged also calls this after a re-login so the page shows the new user data.
		initUser();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * Assigns the popupWindow field as well as returning it. Focusable and outside-touchable with
	 * a ColorDrawable background, so a touch outside dismisses it; the window is dimmed to 0.7 as
	 * soon as it is built, before it is shown.
	 */
	protected PopupWindow initPopupWindow(View hintDialog1) {// 初始化popup
		popupWindow = new PopupWindow(hintDialog1,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		backgroundAlpha(0.7f);
		popupWindow.setOnDismissListener(new popupDismissListener());
		return popupWindow;
	}
	
	/**
	 * Unlike initPopupWindow, this popup is neither focusable nor dismissed by outside touches,
	 * and no background drawable is set; it still dims the window and restores it on dismiss.
	 */
	protected PopupWindow initPopupWindow1(View hintDialog1) {// 初始化popup
		popupWindow = new PopupWindow(hintDialog1,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		backgroundAlpha(0.7f);
		popupWindow.setOnDismissListener(new popupDismissListener());
		return popupWindow;
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window, where 1 is fully opaque and smaller values
		// dim it; the change applies only once setAttributes is called.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}
	
	/**
	 * An inner class, so it can call the fragment's backgroundAlpha and undo the dimming when any
	 * popup built by the init methods closes.
	 */
	class popupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the popup from being left on screen after the fragment is
		// destroyed, and it also runs the listener that restores the window alpha.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
}
