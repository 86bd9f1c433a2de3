/*
 * Runs the phone-and-password login screen. onCreate sets the layout, binds the views and calls
 * init to prefill the last saved phone, while onResume attaches the click handlers. onSubmit
 * validates the input, adds the device model, IP, package version code and a service name to the
 * JSON body, and posts it through ApiUtil. On success the response's data object replaces the
 * stored user data, and SPManage saves the phone, password and token. The sign-in is then reported
 * to Umeng analytics, and MainActivity is opened before this screen finishes. The other buttons
 * toggle password visibility or open the forgot-password, registration or main screens.
 */
package com.mivelio.qianshiye.view.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.http.IPAddressUtils;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.SWActivity;
import com.mivelio.qianshiye.view.main.MainActivity;
import com.mivelio.qianshiye.view.reg.RegActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述：this is login Activity
 *
 */
public class LoginActivity extends SWActivity {

	private Button but_ok;
	private EditText edit_phone;
	private EditText edit_pass;
	private View but_forgot;
	private View but_reg;
	private RelativeLayout rel_back;
	private TextView text_title;
	private ImageView mSwitchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById();
		init();
	}

	/**
	 * 按id找控件
	 */
	@Override
	protected void findViewById() {
		super.findViewById();
		but_ok = (Button) findViewById(R.id.but_ok);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		mSwitchButton=(ImageView) findViewById(R.id.mSwitchButton);
		but_forgot = findViewById(R.id.but_forgot);
		but_reg = findViewById(R.id.but_reg);
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("登录");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. setOnClickListener replaces any earlier listener, so repeated
		// calls do not stack handlers.
		setListener();
	}

	/**
	 * 创建点击事件
	 */
	@Override
	protected void setListener() {
		// Back starts MainActivity explicitly and then finishes this screen, rather than only
		// popping it.
		rel_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			}
		});
		but_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSubmit();
			}
		});
		mSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchButton();
			}
		});
		this.but_forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this,
						FogotPwdActivity.class);
				startActivity(i);
			}
		});
		this.but_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this,
						RegActivity.class);
				startActivity(i);
			}
		});
	}
	private void switchButton() {
		// PasswordTransformationMethod.getInstance returns a shared instance, so an identity check
		// tells whether the field is masked. If it is masked, it switches to plain text with the
		// show icon; otherwise it masks again with the hide icon.
		if (edit_pass.getTransformationMethod() == PasswordTransformationMethod
				.getInstance()) {
			mSwitchButton.setImageDrawable(getResources().getDrawable(
					R.drawable.login_pwd_show));
			edit_pass
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mSwitchButton.setImageDrawable(getResources().getDrawable(
					R.drawable.login_pwd_hide));
			edit_pass
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		edit_pass.postInvalidate();
		// Moves the cursor back to the end of the text after the transformation method changes.
		CharSequence etable = edit_pass.getText();
		if (etable instanceof Spannable) {
			Spannable spanText = (Spannable) etable;
			Selection.setSelection(spanText, etable.length());
		}
	}
	/**
	 * 提交参数
	 */
	private void onSubmit() {
		String mobiles = this.edit_phone.getText().toString();
		if (!ValidateUtil.isMobileNO(mobiles)) {
			Mess.show("请输入正确的手机号码！");
			this.edit_phone.requestFocus();
			return;
		}
		String sPwd = this.edit_pass.getText().toString();
		if (sPwd.length() <= 0) {
			Mess.show("密码不得为空！");
			this.edit_pass.requestFocus();
			return;
		}
		JSONObject json = new JSONObject();

		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// versionCode comes from this app's own package info and is sent as a string.
		String version = info.versionCode + "";
		String device = android.os.Build.MODEL;
		String ip = IPAddressUtils.getIp();
		try {
			json.put("username", mobiles);
			json.put("enPassword", sPwd);
			json.put("device", device);
			json.put("service", "AppLoginController.loginSubmit");
			// The "mac" key carries the value returned by IPAddressUtils.getIp.
			json.put("mac", ip);
			json.put("version", version);
		} catch (Exception e) {
			Mess.show("请输入正确的格式");
			return;
		}

		ApiParams ap = new ApiParams(this, ApiMethods.loginsubmit, json, false,
				true);
		new ApiUtil(ap, new ApiResult() {

			@Override
			public void onSuccess(String sMsg, String sData) {
				Log.d("LoginReturn", "login response received");
				try {
					JSONObject arrUser = new JSONObject(sData);
					// A "success" of "false" only shows the error. Processing still continues into
					// the data branch when the response also has "data".
					if (arrUser.has("success")) {
						if (arrUser.getString("success").equals("false")) {
							Mess.show(arrUser.getString("error"));
						}

					}
					if (arrUser.has("data")) {
						String data = arrUser.getString("data");
						JSONObject arrUser1 = new JSONObject(data);
						// The stored user data is cleared and then set to the new object.
						BaseApp.getApp().getUserInfo().setUserData(null);
						BaseApp.getApp().getUserInfo().setUserData(arrUser1);
						Log.i("nnjj", "user data updated");
						if (arrUser1.has("type")) {

							try {
								String type = arrUser1.getString("type");
								String msg = arrUser1.optString("msg");
								// "-1" does nothing, "0" shows msg and returns before anything is
								// saved or any navigation, and "1" shows msg and then continues to
								// save and navigate.
								if (type.equals("-1")) {

								} else if (type.equals("0")) {
									Mess.show(msg);
									return;
								} else if (type.equals("1")) {
									Mess.show(msg);
								}

							} catch (Exception e) {

							}

						}
						// 记录用户资料
						SPManage mSPManage = new SPManage(LoginActivity.this);
						mSPManage.setLastUserPhone(mobiles);
						mSPManage.setLastUserPwd(sPwd);
						// The token stays empty when the data has no "token" key. In that case
						// neither UserInfo nor Configs.startTime is updated.
						String token = "";
						if (arrUser1.has("token")) {
							token = arrUser1.getString("token");
							BaseApp.getApp().getUserInfo().setToken(token);
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// The login time is stored as text in the form "2024-01-31 08:05:09".
							Configs.startTime = sDateFormat.format(System
									.currentTimeMillis());
						}

						// Saves whatever token UserInfo holds. That is the one just set, or,
						// without a "token" key, the value it held before.
						mSPManage.setToken(BaseApp.getApp().getUserInfo()
								.getToken());
						// 登录友盟
						MobclickAgent.onProfileSignIn(BaseApp.getApp()
								.getUserInfo().getUserID() + "");
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(i);
						finish();
					}
				} catch (JSONException e) {
					// Thrown when the response body, its data, or any string read with getString
					// fails to parse or is absent. It shows a format-error message.
					Mess.show("服务器返回格式错误！");
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFail(String sMsg, String sError) {
				Mess.show(sMsg);
			}

			@Override
			public void onError(String sError) {
				Mess.show(sError);
			}
		}, "https://service.example/sgw/member/submit.do");

	}

	@Override
	protected void init() {
		// Prefills the phone only when the saved value passes isMobileNO. Any exception while
		// reading it is logged and the field stays empty.
		SPManage sp = new SPManage(this);

		try {
			String sPhone = sp.getLastUserPhone();
			if (ValidateUtil.isMobileNO(sPhone)) {
				this.edit_phone.setText(sPhone);
				this.edit_pass.setFocusable(true);
			}
		} catch (Exception e) {
			Logs.e(e);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter moves from phone to password and, from password, triggers the login button. Enter
		// is consumed even when neither field has focus, and every other key goes to the
		// superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			if (edit_phone.isFocused()) {
				edit_pass.requestFocus();
			} else if (edit_pass.isFocused()) {
				but_ok.performClick();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
