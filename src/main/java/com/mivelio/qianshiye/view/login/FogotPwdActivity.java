/*
 * Drives a password-reset screen. setViews binds the phone, picture-code, SMS-code and two
 * password fields, the code image, the countdown send button and the confirm button, and
 * setListens wires the two buttons to onSendSms and onSubmit. Both handlers check input in a fixed
 * order and stop at the first failure, showing a toast and focusing the field at fault; only after
 * every check passes do they build a JSON body and hand it to ApiUtil. onSendSms asks for an SMS
 * code for the phone, and onSubmit sends the phone, new password and SMS code, closing the screen
 * when that call succeeds.
 */
package com.mivelio.qianshiye.view.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.TimeButton;
import com.mivelio.qianshiye.model.ui.diy.ValidationCode;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseActivity;

import org.json.JSONObject;

public class FogotPwdActivity extends BaseActivity {
	private EditText edit_phone;
	private EditText edit_sms;
	private EditText edit_pic;
	private EditText edit_pass;
	private EditText edit_pass2;
	private ValidationCode val_pic;
	private TimeButton but_sms;
	private Button but_ok;

	@Override
	public void setLayoutID() {
		super.setContentView(R.layout.activity_forgot_pwd);
	}

	@Override
	public void setViews() {
		super.setTitle("找回密码");
		edit_sms = (EditText) findViewById(R.id.edit_sms);
		edit_pic = (EditText) findViewById(R.id.edit_pic);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		edit_pass2 = (EditText) findViewById(R.id.edit_pass2);
		val_pic = (ValidationCode) findViewById(R.id.val_pic);
		but_sms = (TimeButton) findViewById(R.id.but_sms);
		but_ok = (Button) findViewById(R.id.but_ok);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
	}

	@Override
	public void onIntentData(JSONObject data) {

	}
	/**
	 * Requests an SMS code, but only after the phone and picture code are valid. The picture code
	 * is compared with what val_pic draws, ignoring case, so a typed "ab3k" matches a drawn
	 * "AB3K".
	 */
	private void onSendSms(){
		String mobiles = this.edit_phone.getText().toString();
		if(!ValidateUtil.isMobileNO(mobiles)){
			Mess.show("请输入正确的手机号码！");
			this.edit_phone.requestFocus();
			return;
		}
		String sEditPic=this.edit_pic.getText().toString();
		if(sEditPic.length()<=0){
			Mess.show("图片验证码不得为空！");
			this.edit_pic.requestFocus();
			return;
		}
		if(!this.val_pic.getCodeString().toLowerCase().equals(sEditPic.toLowerCase())){
			Mess.show("图片验证码错误！");
			this.edit_pic.requestFocus();
			return;
		}

		// Reached only when every check above has passed, so invalid input never starts the
		// button's countdown.
		this.but_sms.start();

		try {
			JSONObject json = new JSONObject();
			json.put("mobile", mobiles);
			json.put("smsType", "1");
			ApiParams ap = new ApiParams(this, ApiMethods.SendSms, json, false);
			new ApiUtil(ap, new ApiResult() {

				@Override
				public void onSuccess(String sMsg, String sData) {
					Mess.show("发送验证码成功!");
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
			},"https://service.example/sgw/member/submit.do");

		} catch (Exception e) {
		}

	}

	@Override
	public void initData() {


	}

	@Override
	public void setListens() {
		this.but_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSendSms();
			}
		});
		this.but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSubmit();
			}
		});

	}
	/**
	 * Checks run in this order: phone, picture code, SMS code not empty, password not empty,
	 * password length, then confirmation equal to the password. The first failure returns without
	 * sending anything.
	 */
	private void onSubmit(){
		String mobiles = this.edit_phone.getText().toString();
		if(!ValidateUtil.isMobileNO(mobiles)){
			Mess.show("请输入正确的手机号码！");
			this.edit_phone.requestFocus();
			return;
		}
		String sEditPic=this.edit_pic.getText().toString();
		if(sEditPic.length()<=0){
			Mess.show("图片验证码不得为空！");
			this.edit_pic.requestFocus();
			return;
		}
		if(!this.val_pic.getCodeString().toLowerCase().equals(sEditPic.toLowerCase())){
			Mess.show("图片验证码错误！");
			this.edit_pic.requestFocus();
			return;
		}
		String sEditSms=this.edit_sms.getText().toString();
		if(sEditSms.length()<=0){
			Mess.show("短信验证码不得为空！");
			this.edit_sms.requestFocus();
			return;
		}
		String  sPwd=this.edit_pass.getText().toString();
		if(sPwd.length()<=0){
			Mess.show("新密码不得为空！");
			this.edit_pass.requestFocus();
			return;
		}
		// Both bounds are inclusive: a 6 or 20 character password passes, while 5 or 21 characters
		// stop here.
		if(sPwd.length()<6||sPwd.length()>20){
			Mess.show("密码长度必须在6-20位！");
			this.edit_pass.requestFocus();
			return;
		}
		String  sPwd2=this.edit_pass2.getText().toString();
		if(!sPwd2.equals(sPwd)){
			Mess.show("两次密码不一致！");
			this.edit_pass2.requestFocus();
			return;
		}
		try {
			JSONObject json = new JSONObject();

			json.put("mobile", mobiles);
			json.put("enPassword", sPwd);
			json.put("code", sEditSms);

			ApiParams ap = new ApiParams(this, ApiMethods.ForgotPWd, json, false,true);

			new ApiUtil(ap, new ApiResult() {

				@Override
				public void onSuccess(String sMsg, String sData) {
					Mess.show("找回密码成功！");
					// The screen closes only on success; on failure or error it stays open with
					// the fields unchanged.
					FogotPwdActivity.this.finish();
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
			},"https://service.example/sgw/member/submit.do");

		} catch (Exception e) {
		}


	}
}
