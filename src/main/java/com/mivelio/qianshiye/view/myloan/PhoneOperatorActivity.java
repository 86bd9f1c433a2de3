/*
 * Runs a phone-carrier verification screen: the user enters a mobile number and its service
 * password, and the activity drives a chain of server requests. upLoadPassword posts the pair, and
 * its success calls onMobileContent, which posts it again and either opens ZMAuditActivity1 with
 * the returned page or falls back to getUrl. getUrl, getUrl1 and getUrl2 post login steps; each
 * reply whose codes is "code1" stores the fields for the next step and shows its hint in a popup.
 * The number field picks which of getUrl1 or getUrl2 the popup's submit button calls, and
 * popupWindow is shared between the call dialog and the hint dialog.
 */
package com.mivelio.qianshiye.view.myloan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.llpay.utils.Constants;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.SWActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneOperatorActivity extends SWActivity {
	private TextView text_title;
	private RelativeLayout rel_back, rel_call, activity_phone_operator;
	private EditText et_phone, et_pwd;
	private Button but_ok, btn_call, btn_cancel,btn_submit1;
	private PopupWindow popupWindow;
	private View callDialog, hintDialog;
	private EditText  txt_title;
	private TextView txt_tel, txt_hint;
	/**
	 * pwd1, method, detail_hint and cellphone1 hold the values from getUrl's reply for getUrl1;
	 * method1, detail_hint1 and cellphone2 hold those from getUrl1 or getUrl2 for getUrl2. number
	 * starts at "one", becomes "two" after a code1 reply to getUrl1 or getUrl2, and goes back to
	 * "one" only on a code1 reply to getUrl.
	 */
	private String pwd1, method, detail_hint, cellphone2, detail_hint1,
			cellphone1, method1, number = "one", result = null;
	
	private SPManage spManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_operator);
		// Runs once per creation, so every view that setListener touches is already looked up
		// before the first onResume.
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		text_title = (TextView) findViewById(R.id.text_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		but_ok = (Button) findViewById(R.id.but_ok);
		activity_phone_operator = (RelativeLayout) findViewById(R.id.activity_phone_operator);
		// Both dialog layouts are inflated without a parent; their child views below are found on
		// these roots, not on the activity layout.
		hintDialog = View.inflate(ctx, R.layout.operatordialog, null);
		callDialog = View.inflate(ctx, R.layout.calldialog, null);
		txt_hint = (TextView) hintDialog.findViewById(R.id.txt_hint);
		btn_submit1 = (Button) hintDialog.findViewById(R.id.btn_submit1);
		txt_title = (EditText) hintDialog.findViewById(R.id.txt_title);
		rel_call = ((RelativeLayout) findViewById(R.id.rel_call));
		btn_call = (Button) callDialog.findViewById(R.id.btn_call);
		btn_cancel = (Button) callDialog.findViewById(R.id.btn_cancel);
		// txt_tel is in the activity layout, and its text is read each time btn_call is pressed,
		// so the dialled number follows whatever it shows then.
		txt_tel = (TextView) findViewById(R.id.txt_tel);
		
		// Supplies the token appended to the request URLs of upLoadPassword and onMobileContent.
		spManage = new SPManage(ctx);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; because setOnClickListener replaces the previous listener,
		// repeated resumes do not stack click handlers.
		init();
		setListener();
	}

	@Override
	protected void init() {
		super.init();
		text_title.setText("运营商认证");

	}

	@Override
	protected void setListener() {
		super.setListener();
		but_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoadPassword();
			}
		});
		rel_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneOperatorActivity.this.finish();
			}
		});
		rel_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// popupWindow is shared with the SMS code hint of initPopupWindow(String), so it is
				// built again when it holds the other view.
				if (popupWindow == null || popupWindow.getContentView() != callDialog) {
					popupWindow = initPopupWindow(callDialog);
				}
				// A second tap on rel_call while the call dialog is up closes it instead of
				// showing it again.
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(activity_phone_operator,
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.4f);
				} else {
					popupWindow.dismiss();
				}

			}
		});
		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:"
						+ txt_tel.getText().toString());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The hint popup's submit button; its SMS code comes from txt_title inside the same
		// dialog.
		btn_submit1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (number.equals("one")) {
					getUrl1(pwd1, method, detail_hint, cellphone1);
				} else if (number.equals("two")) {
					getUrl2(method1, detail_hint1, cellphone2);
				}
			}
		});
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * First step. Validates the number, then the password; a failure shows a message, focuses that
	 * field and sends nothing. On success the reply data is ignored and onMobileContent runs.
	 */
	private void upLoadPassword() {
		Map<String, Object>params = new HashMap<String,Object>();
		String tel = et_phone.getText().toString().trim();
		if (!ValidateUtil.isMobileNO(tel)) {
			Mess.show("请输入正确的手机号码！");
			et_phone.requestFocus();
		} else {
			String pwd = et_pwd.getText().toString().trim();
			if (pwd.length() <= 0) {
				Mess.show("服务密码不能为空！");
				et_pwd.requestFocus();
			} else {
				
				// The customer number is the current user's ID from BaseApp; the item code and
				// node name are fixed for this check.
				params.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
				params.put("itemCode", "Tianji-Mobile-Verify-001");
				params.put("processNodeName", "mobileVerify");
				params.put("mobileNum", tel);
				params.put("mobilePwd", pwd);
				
				new ApiUtil(params, new ApiResult() {
					
					@Override
					public void onSuccess(String sMsg, String sData) {
						onMobileContent();
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onError(String sError) {
						Mess.show(sError);
					}
					
					@Override
					public void onFail(String sMsg, String sData) {
						Mess.show(sMsg);
					}
				},"https://loan.example/member/auth/mobileInfoReturn.do?token="+spManage.getToken());
			}
		}

	}

	/**
	 * Second step. It sends the same parameters as upLoadPassword to getLoginUrl.do and opens the
	 * returned page; a reply without a "data" key (no page) starts the SMS-based login of getUrl.
	 */
	private void onMobileContent(){
		Map<String, Object>params = new HashMap<String,Object>();
		String tel = et_phone.getText().toString().trim();
		if (!ValidateUtil.isMobileNO(tel)) {
			Mess.show("请输入正确的手机号码！");
			et_phone.requestFocus();
		} else {
			String pwd = et_pwd.getText().toString().trim();
			if (pwd.length() <= 0) {
				Mess.show("服务密码不能为空！");
				et_pwd.requestFocus();
			} else {
				
				params.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
				params.put("itemCode", "Tianji-Mobile-Verify-001");
				params.put("processNodeName", "mobileVerify");
				params.put("mobileNum", tel);
				params.put("mobilePwd", pwd);
				
				new ApiUtil(params, new ApiResult() {
					@Override
					public void onSuccess(String sMsg, String sData) {
						// sData is logged before parsing, so a null reply here ends in the catch
						// below only after this line throws.
						Log.d("Phone",sData.toString());
						try {
							JSONObject jsonObject = new JSONObject(sData);
							// With "data" present, the page address and type flag are left in
							// static Configs fields, ZMAuditActivity1 is started and this screen
							// finishes, so back does not return to it.
							if(jsonObject.has("data")){
								Configs.zmUrl = jsonObject.getString("data");
								Configs.typeFlag = "phone";
								Intent intent = new Intent(PhoneOperatorActivity.this,ZMAuditActivity1.class);
								startActivity(intent);
								PhoneOperatorActivity.this.finish();
							} else {
								getUrl();
							}
						} catch (Exception e) {
							// Any parse failure, for example a reply that is not a JSON object,
							// lands here and only shows a format error.
							Mess.show("服务器返回格式错误！");
						}
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onError(String sError) {
						Mess.show(sError);
					}
					
					@Override
					public void onFail(String sMsg, String sData) {
						Mess.show(sMsg);
					}
				},"https://loan.example/member/auth/getLoginUrl.do?token="+spManage.getToken());
			}
		}
		
		
		
	}
	
	
	/**
	 * Starts the SMS-based login flow. The empty-field checks only show a message. They do not
	 * return, so the request is still built with empty values. It is sent only when
	 * getUserInfo().isLogin() is true.
	 */
	private void getUrl() {
		
		JSONObject json = new JSONObject();
		String pwd = et_pwd.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if(pwd.length() <= 0 ){
			Mess.show("请输入服务密码！");
			et_pwd.requestFocus();
		}
		if(phone.length() <= 0){
			Mess.show("请输入手机号码！");
			et_pwd.requestFocus();
		}
		try {
			
			json.put("module", "tianjiMobileAppService");
			json.put("password", pwd);
			json.put("type", "tianji_mobile_login");
			json.put("method", "login");
			json.put("cellphone", phone);
		} catch (Exception e) {
			return;
		}
		// When the user is not logged in, the request is skipped silently: no message is shown.
		if (BaseApp.getApp().getUserInfo().isLogin()) {
			ApiParams params = new ApiParams(PhoneOperatorActivity.this, ApiMethods.SUBMITBASEINFO, json, true, true, "");
			new ApiUtil(params, new ApiResult() {
				@Override
				public void onSuccess(String sMsg, String sData) {
					try {
						// The carrier's answer carries its code, kept in Constants.codes. "code1"
						// means an SMS code is needed: the fields for the next submit are stored
						// and the hint popup is shown.
						Constants.codes = new JSONObject(sData).optString("codes");
						if (Constants.codes.equals("code1")) {
							number = "one";

							Log.i("code112", "999000ss");
							// password and cellphone in the reply are themselves JSON strings
							// whose "value" is read, and message_code holds detail_hint; for
							// example "password":"{\"value\":\"p\"}" gives pwd1 = "p".
							JSONObject jsonObject = new JSONObject(sData);
							String password = jsonObject.getString("password");
							String message_code = jsonObject.getString("message_code");
							JSONObject jsonObject1 = new JSONObject(password);
							JSONObject jsonObject2 = new JSONObject(message_code);
							pwd1 = jsonObject1.getString("value");
							method = jsonObject.getString("method");
							detail_hint = jsonObject2.getString("detail_hint");
							String cellphone = jsonObject.getString("cellphone");
							JSONObject jsonObject3 = new JSONObject(cellphone);
							cellphone1 = jsonObject3.getString("value");
							// initPopupWindow toggles: if the hint popup is already showing, this
							// call dismisses it rather than showing the new hint.
							initPopupWindow(detail_hint);
						} else {
							Mess.show("获取成功！");
							// Any other code only shows a success message; number and the stored
							// fields stay as they were.
							new JSONObject(sData);
						}

					} catch (Exception e) {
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
				public void onFinish() {
					
				}
			}, "https://loan.example/qianmi_sgw/member/submit.do");
		}

	}

	
	
	/**
	 * Second login step, sent with the values getUrl stored, passed in by btn_submit1. An empty
	 * SMS code shows a message, focuses the field and sends nothing.
	 */
	private void getUrl1(String pwd, String method, String detail_hint,
			String cellphone1) {
		JSONObject json = new JSONObject();
		String smsCode = txt_title.getText().toString().trim();
		if(smsCode.length() <=0 ){
			Mess.show("请输入短信验证码！");
			txt_title.requestFocus();
		}else{
			try {

				json.put("module", "tianjiMobileAppService");
				// The password sent is the one from getUrl's reply, not the et_pwd text.
				json.put("password", pwd);
				json.put("type", "tianji_mobile_login");
				json.put("method", method);
				json.put("cellphone", cellphone1);
				json.put("message_code", smsCode);
			} catch (Exception e) {
				return;
			}
			// As in getUrl, nothing is sent and nothing is shown when the user is not logged in.
			if (BaseApp.getApp().getUserInfo().isLogin()) {
				ApiParams params = new ApiParams(PhoneOperatorActivity.this,
						ApiMethods.SUBMITBASEINFO, json, true, true, "");
				new ApiUtil(params, new ApiResult() {

					@Override
					public void onSuccess(String sMsg, String sData) {
						try {
							Constants.codes = new JSONObject(sData).optString("codes");
							if (Constants.codes.equals("code1")) {
								// Sets number to "two", so the next btn_submit1 click goes to
								// getUrl2 with method1, detail_hint1 and cellphone2.
								number = "two";
								Log.i("好了吗", "好了");
								JSONObject jsonObject = new JSONObject(sData);
								String message_code = jsonObject
										.getString("message_code");
								JSONObject jsonObject2 = new JSONObject(
										message_code);
								method1 = jsonObject.getString("method");
								detail_hint1 = jsonObject2
										.getString("detail_hint");
								String cellphone = jsonObject
										.getString("cellphone");
								JSONObject jsonObject3 = new JSONObject(
										cellphone);
								cellphone2 = jsonObject3.getString("value");
								// the new hint shows in the popup whose button sent this step
								txt_hint.setText(detail_hint1);
							} else {
								// A non-code1 reply leaves number and the hint unchanged, so a
								// further submit repeats this same step.
								Mess.show("成功");
							}

						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError(String sError) {
						Mess.show(sError);
					}

					@Override
					public void onFail(String sMsg, String sData) {
						Mess.show(sMsg);
					}

				}, "https://loan.example/qianmi_sgw/member/submit.do");
			}
			
		}
		
	}

	/**
	 * Third and later steps, called by btn_submit1 once number is "two". The parameters shadow the
	 * fields of the same names, so method here is method1 and cellphone1 is cellphone2. No
	 * password is sent.
	 */
	private void getUrl2(String method, String detail_hint, String cellphone1) {
		JSONObject json = new JSONObject();
		String smsCode = txt_title.getText().toString().trim();
		if(smsCode.length() <=0 ){
			Mess.show("请输入短信验证码！");
			txt_title.requestFocus();
		}else{
			try {
				json.put("module", "tianjiMobileAppService");
				json.put("type", "tianji_mobile_login");
				json.put("method", method);
				json.put("cellphone", cellphone1);
				json.put("message_code", smsCode);
			} catch (Exception e) {
				return;
			}
			if (BaseApp.getApp().getUserInfo().isLogin()) {
				ApiParams params = new ApiParams(PhoneOperatorActivity.this,
						ApiMethods.SUBMITBASEINFO, json, true, true, "");
				new ApiUtil(params, new ApiResult() {
					@Override
					public void onSuccess(String sMsg, String sData) {
						try {
							Constants.codes = new JSONObject(sData).optString("codes");
							if (Constants.codes.equals("code1")) {
								// number stays "two", so every further code1 round keeps going
								// through getUrl2 with the newly stored values.
								number = "two";
								Log.i("好了吗", "好了");
								JSONObject jsonObject = new JSONObject(sData);
								String message_code = jsonObject
										.getString("message_code");
								JSONObject jsonObject2 = new JSONObject(
										message_code);
								method1 = jsonObject.getString("method");
								detail_hint1 = jsonObject2
										.getString("detail_hint");
								String cellphone = jsonObject
										.getString("cellphone");
								JSONObject jsonObject3 = new JSONObject(
										cellphone);
								cellphone2 = jsonObject3.getString("value");
								// the new hint shows in the popup whose button sent this step
								txt_hint.setText(detail_hint1);
							} else {
								Mess.show("成功");
							}

						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError(String sError) {
						Mess.show(sError);
					}

					@Override
					public void onFail(String sMsg, String sData) {
						Mess.show(sMsg);
					}
				}, "https://loan.example/qianmi_sgw/member/submit.do");
			}
			
		}
		
	}

	/**
	 * Shows the SMS hint popup. popupWindow is rebuilt only when it holds a view other than
	 * hintDialog, and the hint text is set before the show-or-dismiss toggle, so it is updated
	 * even when the popup closes.
	 */
	private void initPopupWindow(String detail_hint) {
		if (popupWindow == null || popupWindow.getContentView() != hintDialog) {
			popupWindow = initPopupWindow(hintDialog);
		}
		txt_hint.setText(detail_hint);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(activity_phone_operator, Gravity.CENTER,
					0, 0);
			// The hint popup dims with 0.7, where the call dialog uses 0.4.
			backgroundAlpha(0.7f);
		} else {
			popupWindow.dismiss();
		}
	}
	
}
