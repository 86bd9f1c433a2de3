/*
 * Screen for binding a bank card: it checks the user's verification status, shows the card already
 * on file, and submits a new or changed card. initData runs on refresh, and only an authStatus of
 * "5" leads on to showBankList, which loads the saved card and the bank options. Submitting posts
 * the bank id and account number, then hands the returned signing data to MobileSecurePayer along
 * with mHandler. The handler's case 1 parses the result, and on success it posts the agreement
 * number back to the server before the screen closes.
 */
package com.mivelio.qianshiye.view.bank;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class BankActivity extends BaseActivity {

	/**
	 * Bank picker whose entries carry "text" for the bank name and "value" for the bank id.
	 */
	private SelectView item1;
    private EditText item2;
    private Button but_ok;
	private PullToRefreshScrollView scroll;
	/**
	 * Created on first use by showLLMsgDialog and reused for later messages.
	 */
	private MessDialog mLLResultMessDialog;
    /**
     * Built during construction, so the Handler binds to the looper of the thread that creates the
     * activity; it receives the signing results.
     */
    private Handler mHandler = createHandler();
	@Override
	public void setLayoutID() {
		super.setContentView(R.layout.activity_bank);
	}

	/**
	 * 初始化View
	 */
	@Override
	public void setViews() {


		super.setTitle("绑定银行卡");

		item1 = (SelectView) findViewById(R.id.item1);
		item2 = (EditText) findViewById(R.id.item2);
		but_ok = (Button) findViewById(R.id.but_ok);
		// Pull-to-refresh container; a pull reruns initData, and onRefreshComplete stops its
		// spinner.
		scroll = (PullToRefreshScrollView) findViewById(R.id.ScrollView_pull);

	}

	/**
	 * 初始化Listen
	 */
	@Override
	public void setListens() {
		
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the bank list again on every tap rather than reusing earlier data.
				showBankSelect();
			}
		});
		//刷新
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				initData();
			}
		});
		 but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}




	///提交绑定银行卡
    private void onSubmit()
    {

        // A missing or empty bank id stops submission and reopens the picker through its click
        // listener, which calls showBankSelect.
        if (item1.getSelectedValue()==null||item1.getSelectedValue().toString().length() <= 0)
        {
            Mess.show("请选择开户银行！");
            item1.performClick();
            return;
        }

        final String sBankAccount = item2.getText().toString();





			// isNumber also rejects an empty field, so a blank account number shows the format
			// error; the length is not checked.
			if (!ValidateUtil.isNumber(sBankAccount))
			{

                Mess.show("银行卡格式错误！");
			}
			else
			{
				JSONObject mjson=new JSONObject();
				try {
					mjson.put("bankAccount",sBankAccount);
					mjson.put("sysBankId",item1.getSelectedValue());

				}catch (Exception e){

				}
				ApiParams params=new ApiParams(BankActivity.this, ApiMethods.BankEdit,mjson,true,true);

				new ApiUtil(params, new ApiResult() {
					@Override
					public void onSuccess(String sMsg, String sData) {

						try {
							JSONObject mjson=new JSONObject(sData);
							// A non-empty object is treated as signing data and passed on whole;
							// an empty object or unparsable text gets the credit-limit message.
							if(mjson.length()>0){
								//调用连连支付
								MobileSecurePayer msp = new MobileSecurePayer();
								// The reply comes back through mHandler, whose case 1 expects the
								// result string in msg.obj.
								msp.payRepaySign(sData, mHandler, 1, BankActivity.this, false);
							}else{
								Mess.show("错误的签约数据，可能是您的信用额度不足！");
							}
						}catch (Exception e){
							Mess.show("错误的签约数据，可能是您的信用额度不足！");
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
				},"https://server.example/sgw/member/submit.do");


			}


	}
	
	private void showLLMsgDialog(String msg) {
		// Builds the dialog once with a confirm button; later calls only replace the message.
		if (null == mLLResultMessDialog) {
			mLLResultMessDialog = new MessDialog(this);
			mLLResultMessDialog.setRightText("确定");
		}
		mLLResultMessDialog.setMsg(msg);
		mLLResultMessDialog.show();
	}




	private Handler createHandler() {
		  return new Handler() {
			  @Override
			  public void handleMessage(Message msg) {
			// The cast happens before the switch, so every message this handler receives must
			// carry a String or null in obj.
			String strRet = (String) msg.obj;
			switch (msg.what) {
			case 1: {
				
				try {
					JSONObject objContent = new JSONObject(strRet);
					Logs.e(objContent);
					String retCode = objContent.optString("ret_code");
					final String retMsg = objContent.optString("ret_msg");
					// "0000" means success: the agreement number is sent to BankSignCallBack, and
					// no request is made if it is missing.
					if ("0000".equals(retCode)) {
						JSONObject mjson=new JSONObject();
						try {
							String sNoAgree = objContent.optString("no_agree");
							// optString returns "" rather than null for an absent key, so the
							// blank check is what catches a missing no_agree.
							if (!(null == sNoAgree || sNoAgree.trim().length() <= 0))
							{

                                mjson.put("noAgree", sNoAgree);

							}
							else
							{
								Mess.show("未获取协议号！");
								return;

							}



						} catch (Exception e) {
							Mess.show("未获取协议号！");
							return;
						}

						//把协议号传给后台
						ApiParams params=new ApiParams(BankActivity.this, ApiMethods.BankSignCallBack,mjson,true,true);

						new ApiUtil(params, new ApiResult() {
							@Override
							public void onSuccess(String sMsg, String sData) {

								Mess.show("绑定银行卡成功！");
								// The screen closes only after the server accepts the agreement
								// number.
								BankActivity.this.finish();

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
						},"https://server.example/sgw/member/submit.do");

					} else if ("2008".equals(retCode)) {
						// Code "2008" shows the message only when result_pay is PROCESSING,
						// ignoring case, and any other result_pay is dropped silently; all other
						// codes show ret_msg.
						String resulPay = objContent
								.optString("result_pay");
						if ("PROCESSING"
								.equalsIgnoreCase(resulPay)) {
							showLLMsgDialog(retMsg);
						}
					} else {
						showLLMsgDialog(retMsg);
					}
				} catch (Exception e) {
				}
			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	}

	private void showBankSelect(){


		// Sends no request body; the reply is parsed as a JSON array of objects with bankName and
		// bankId.
		ApiParams params=new ApiParams(BankActivity.this, ApiMethods.BankSelect,null,true,true);
		new ApiUtil(params, new ApiResult() {
			@Override
			public void onSuccess(String sMsg, String sData) {
				try {
					JSONArray mJson =new JSONArray(sData);



					// 下拉列表
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i=0;i<mJson.length();i++) {

						// Each entry becomes a map with "text" for display and "value" holding the
						// bank id, the shape passed to setSelectData.
						HashMap<String, Object> arr=new HashMap<String, Object>();
						arr.put("text",mJson.getJSONObject(i).getString("bankName"));
						arr.put("value",mJson.getJSONObject(i).getString("bankId"));
						list.add(arr);
					}


					item1.setSelectData(list);
					// A parse error skips show, so the picker stays closed and no message appears.
					item1.show();
				}catch (Exception e){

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
		},"https://server.example/sgw/member/submit.do");


	}


	private void showBankList(){


		// Disabled until this request's onFinish enables it again.
		but_ok.setEnabled(false);

		ApiParams params=new ApiParams(BankActivity.this, ApiMethods.BankList,null,true,true);
		new ApiUtil(params, new ApiResult() {
			@Override
			public void onSuccess(String sMsg, String sData) {
				try {
					JSONObject mjson=null;

					boolean bHasData = false;
					// The literal text "null", an unparsable reply and an empty object all count
					// as no saved card.
					if(!sData.equals("null")){
						try {
							mjson=new JSONObject(sData);
						}catch (Exception e){

						}
					}
					if (null != mjson && mjson.length() > 0)
						bHasData = true;

					boolean bHasSign = false;
					if (bHasData)
					{
						try
						{
						String bankSign=mjson.getString("bankSign");
							// Only a bankSign of "1" counts as signed; a missing field leaves it
							// false.
							bHasSign = bankSign.equals("1");

						}
						catch (Exception e)
						{}
					}
					else
					{
						bHasSign = false;
					}

					// A saved and signed card gets the modify label, a saved but unsigned card
					// gets bind now, and no card gets add.
					but_ok.setText(bHasData ? (bHasSign ? "已绑定，点击修改" : "立即绑定") : "添加");


						if(bHasData){
							// The saved bankCode is later compared with each option's bankId to
							// preselect the picker; the account field is filled at once.
							String sBankId=mjson.getString("bankCode");
							item2.setText(mjson.getString("bankAccount"));

							ApiParams params=new ApiParams(BankActivity.this, ApiMethods.BankSelect,null,true,true);
							new ApiUtil(params, new ApiResult() {
								@Override
								public void onSuccess(String sMsg, String sData) {
									try {
										JSONArray mJson =new JSONArray(sData);



										// 下拉列表
										ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
										// Stays 0 when nothing matches, so the first bank ends up
										// selected; with duplicate ids the last match wins.
										int nSelectItem=0;
										for (int i=0;i<mJson.length();i++) {

											HashMap<String, Object> arr=new HashMap<String, Object>();
											String sBankId2=mJson.getJSONObject(i).getString("bankId");
											arr.put("text",mJson.getJSONObject(i).getString("bankName"));
											arr.put("value",sBankId2);

											if(sBankId.equals(sBankId2))
												nSelectItem = i;
											list.add(arr);
										}


										item1.setSelectData(list);
										// Unlike showBankSelect, this fills and selects the picker
										// without opening it.
										item1.setSelection(nSelectItem);


									}catch (Exception e){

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
							},"https://server.example/sgw/member/submit.do");

						}

				}catch (Exception e){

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
				// Enables submit again and ends the pull-to-refresh spinner.
				but_ok.setEnabled(true);
				scroll.onRefreshComplete();
			}
		},"https://server.example/sgw/member/submit.do");


	}

	@Override
	public void initData() {

		// The user's status comes back through this callback; on the authStatus "5" path the
		// spinner is stopped by showBankList's onFinish.
		syncData(new ApiResult() {

			@Override
			public void onSuccess(String sMsg, String sData) {


				try {

					JSONObject mjson = new JSONObject(sData);
					String authStatus=mjson.getString("authStatus");
					//  5验证通过
					if(authStatus.equals("5")){
						showBankList();

					}
					else
					{
						Mess.show("请先完成用户认证！");
						IntentActivity(MainActivity.class,0);
						BankActivity.this.finish();

					}
				}catch (Exception e){
					// A missing authStatus or bad JSON only stops the spinner and shows no
					// message.
					scroll.onRefreshComplete();
				}
			}

			@Override
			public void onFail(String sMsg, String sData) {
				// A failure ends the spinner quietly, while an error also shows its text.
				scroll.onRefreshComplete();
			}

			@Override
			public void onError(String sError) {
				Mess.show(sError);
				scroll.onRefreshComplete();
			}

			@Override
			public void onFinish() {

			}
		}, true);

	}

	@Override
	public void onIntentData(JSONObject data) {

	}


}
