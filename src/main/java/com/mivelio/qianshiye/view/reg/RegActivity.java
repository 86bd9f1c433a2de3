/*
 * Drives the registration screen. setViews binds the widgets and setListens attaches click
 * handlers to them, so setListens must run after setViews. Two pickers form a cascade: showSelect
 * loads regions from the server into the province picker or the district picker. onSendSms and
 * onSubmit each validate the form locally before calling the API. A successful registration stores
 * the phone number and opens RegSuccessActivity.
 */
package com.mivelio.qianshiye.view.reg;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.TimeButton;
import com.mivelio.qianshiye.model.ui.diy.ValidationCode;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {

	private ImageView mSwitchButton;
	private EditText edit_phone, edit_pass, edit_sms, edit_pic, inviteCode;
	private Button but_ok;
	private TimeButton but_sms;
	private ValidationCode val_pic;
	private SelectView item1,item2;

	private View but_agree;

	/**
	 * Type codes passed to showSelect to choose the target picker: 1 fills item1 with provinces, 2
	 * fills item2 with the chosen province's child regions.
	 */
	private final int nProvinceType=1;
	private final int nCityType=2;
	
	@Override
	public void setLayoutID() {
		super.setContentView(R.layout.activity_reg);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setViews() {
		super.setTitle("注册");
		super.setRight("登录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentActivity(LoginActivity.class);

			}
		});


		// item1 holds provinces and item2 holds the regions under the selected province; item2's
		// list is reloaded whenever a province is picked.
		item1 = (SelectView) findViewById(R.id.item1);
		item2 = (SelectView) findViewById(R.id.item2);
		item1.setDefautText("选择所在省份");
		item2.setDefautText("选择所在县市区");

		inviteCode = (EditText) findViewById(R.id.inviteCode);
		edit_sms = (EditText) findViewById(R.id.edit_sms);
		edit_pic = (EditText) findViewById(R.id.edit_pic);
		val_pic = (ValidationCode) findViewById(R.id.val_pic);
		but_sms = (TimeButton) findViewById(R.id.but_sms);
		but_ok = (Button) findViewById(R.id.but_ok);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_pass = (EditText) findViewById(R.id.edit_pass);

		mSwitchButton = (ImageView) findViewById(R.id.mSwitchButton);
		but_agree = findViewById(R.id.but_agree);

	}

	@Override
	public void setListens() {
		but_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendSms();
			}
		});
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		mSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchButton();
			}
		});
		but_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentWebView(Configs.HtmlUrls.RegAgree);
			}
		});
		// Tapping the province picker requests the top-level regions, using parent id 0.
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelect(nProvinceType, 0);
			}
		});
		// Picking a province closes its list and at once loads that province's children into
		// item2. The id comes from the selected value, the region id string parsed to long.
		item1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				item1.dismiss();
				showSelect(nCityType, Long.parseLong(item1.getSelectedValue().toString()));
			}
		});
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no numeric province value is selected yet, the parse throws and the catch
				// swallows it, so the tap does nothing.
				try {
					showSelect(nCityType, Long.parseLong(item1.getSelectedValue().toString()));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the child regions of id and hands them to the picker chosen by type; the server
	 * reply arrives later in the ApiResult callbacks.
	 */
	private void showSelect(final int type,long id){
		try {

			// A negative id on a district request counts as "no province chosen". Province
			// requests go ahead with any id.
			if(id<0&&type==nCityType) {
				Mess.show("请选择省份！");
				return;
			}

			JSONObject mjson = new JSONObject();
			mjson.put("id", id);

			ApiParams params = new ApiParams(RegActivity.this,
					ApiMethods.CitySelector, mjson, false,true);
			new ApiUtil(params, new ApiResult() {
				@Override
				public void onSuccess(String sMsg, String sData) {
					try {
						// The reply's "data" field holds the region array, read as text and parsed
						// again. Each element becomes a map, e.g. {"name":"A","id":"12"} becomes
						// text "A" and value "12".
						JSONObject jsonObject = new JSONObject(sData);
						JSONArray regionJson = new JSONArray(jsonObject.getString("data"));
						Log.i("sdata", "sdata" + sData);

						ArrayList<HashMap<String, Object>> regionList = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < regionJson.length(); i++) {
							HashMap<String, Object> arr = new HashMap<String, Object>();
							// A missing name leaves the entry without "text" but still adds it. A
							// missing id throws to the outer catch, which drops the whole list.
							try {
								arr.put("text", regionJson.getJSONObject(i)
										.getString("name"));
							} catch (Exception e) {
							}
							arr.put("value",
									regionJson.getJSONObject(i).getString("id"));
							regionList.add(arr);
						}
						if(type==nProvinceType){//省份选择
							item1.setSelectData(regionList);
							item1.show();
						}else if(type==nCityType){//市县区选择
							item2.setSelectData(regionList);
							// When the province has children, the first one is preselected and the
							// list opens. With no children, item2 just shows the province's own
							// text.
							if(regionList.size()>0) {
								item2.setSelection(0);
								item2.show();
							}else {
								item2.setTextViewText(item1.getText());
							}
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
			}, "https://api.example/gateway/member/submit.do");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// 切换密码是否可见
	private void switchButton() {
		// Both transformation methods are shared singletons, so an identity comparison tells which
		// mode is active.
		if (edit_pass.getTransformationMethod() == PasswordTransformationMethod
				.getInstance()) {
			mSwitchButton.setImageDrawable(getResources().getDrawable(
					R.drawable.login_pwd_show));
			edit_pass.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			mSwitchButton.setImageDrawable(getResources().getDrawable(
					R.drawable.login_pwd_hide));
			edit_pass.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		edit_pass.postInvalidate();
		// Puts the cursor at the end of the text after the switch, so further typing appends.
		CharSequence charSequence = edit_pass.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	/**
	 * Checks, in order, a valid mobile number, a non-empty password, and a non-empty image code.
	 * The image code must match case-insensitively: shown "aB3x" and typed "AB3X" pass. The first
	 * failure shows a message, focuses that field and stops.
	 */
	private void onSendSms() {
		final String mobiles = edit_phone.getText().toString();
		if (!ValidateUtil.isMobileNO(mobiles)) {
			Mess.show("请输入正确的手机号码！");
			edit_phone.requestFocus();
			return;
		}
		String sPwd=edit_pass.getText().toString();
		if(sPwd.length()<=0) {
			Mess.show("密码不得为空！");
			edit_pass.requestFocus();
			return;
		}
		String sEditPic=edit_pic.getText().toString();
		if(sEditPic.length()<=0){
			Mess.show("图片验证码不得为空！");
			edit_pic.requestFocus();
			return;
		}
		if(!val_pic.getCodeString().toLowerCase().equals(sEditPic.toLowerCase())){
			edit_pic.requestFocus();
			Mess.show("图片验证码错误！");
			return;
		}
		// The countdown starts before the request is sent, so it runs even if sending then fails.
		but_sms.start();
		try {
			JSONObject json = new JSONObject();
			json.put("mobile", mobiles);
			json.put("smsType", "1");
			ApiParams params = new ApiParams(this, ApiMethods.SendSms, json,
					false);
			new ApiUtil(params, new ApiResult() {

				@Override
				public void onSuccess(String sMsg, String sData) {
					Mess.show("发送成功");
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
			}, "https://api.example/gateway/member/submit.do");
		} catch (Exception e) {
		}
	}

	/**
	 * Repeats the SMS checks and adds a password length of 6 to 20 inclusive: 5 characters are
	 * rejected, 20 accepted. It also requires a non-empty SMS code and a selected province, then
	 * posts the registration.
	 */
	private void onSubmit() {
		final String mobiles = edit_phone.getText().toString();
		if (!ValidateUtil.isMobileNO(mobiles)) {
			Mess.show("请输入正确的手机号码！");
			edit_phone.requestFocus();
			return;
		}
		String sPwd=edit_pass.getText().toString();
		if(sPwd.length()<=0) {
			Mess.show("密码不得为空！");
			edit_pass.requestFocus();
			return;
		}else if(sPwd.length() <6 || sPwd.length()>20) {
			Mess.show("密码长度必须在6-20位！");
			edit_pass.requestFocus();
			return;
		}
		String sEditPic=edit_pic.getText().toString();
		if(sEditPic.length()<=0){
			Mess.show("图片验证码不得为空！");
			edit_pic.requestFocus();
			return;
		}
		if(!val_pic.getCodeString().toLowerCase().equals(sEditPic.toLowerCase())){
			edit_pic.requestFocus();
			Mess.show("图片验证码错误！");
			return;
		}
		String sEditSms=edit_sms.getText().toString();
		if(sEditSms.length()<=0){
			Mess.show("短信验证码不得为空！");
			edit_sms.requestFocus();
			return;
		}
		// Only the province is required; the district is not checked and item2's text is sent as
		// it stands.
		if(item1.getSelectedValue()==null||item1.getSelectedValue().toString().length()<=0) {
			Mess.show("省份不得为空！");
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("mobile", mobiles);
			json.put("customerPwd", sPwd);
			json.put("validata_code", sEditSms);
			json.put("inviteCode", inviteCode.getText().toString());
			// Province and district are sent as the displayed text, not as the region ids used for
			// loading the pickers.
			json.put("currentProvince", item1.getText());
			json.put("currentCity", item2.getText());
			ApiParams params = new ApiParams(this, ApiMethods.RegUser, json,
					false,true);
			new ApiUtil(params, new ApiResult() {

				@Override
				public void onSuccess(String sMsg, String sData) {
					// 存入手机号
					SPManage mSPManage = new SPManage(RegActivity.this);
					mSPManage.setLastUserPhone(mobiles);
					IntentActivity(RegSuccessActivity.class);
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
			}, "https://api.example/gateway/member/submit.do");
		} catch (Exception e) {
			Logs.e("regsub", e.toString());
		}

	}

	@Override
	public void onIntentData(JSONObject data) {
	}

	// 回车后再下一个输入行
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (edit_phone.isFocused()) {
				edit_pass.requestFocus();
			} else if (edit_pass.isFocused()) {
				but_ok.performClick();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
