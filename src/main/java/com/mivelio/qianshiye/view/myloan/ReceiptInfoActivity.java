/*
 * Collects payout bank details, namely card number, bank name and phone, and saves them through
 * the BankEdit API. Listeners are set on each resume: the title bar's right text is the confirm
 * control that runs onSubmit, and rel_call toggles a call dialog whose button dials a fixed
 * number. onSubmit stops at the first invalid field, and only a reply holding a non-empty JSON
 * object closes the screen.
 */
package com.mivelio.qianshiye.view.myloan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.SWActivity;
import com.mivelio.qianshiye.view.myloan.adapter.ReceiptInfoAdapter;

import org.json.JSONObject;

/*
 * 收款信息
 */
public class ReceiptInfoActivity extends SWActivity{

	private RelativeLayout rel_back,rel_call,activity_receipt_info;
	private TextView text_title,text_right;
	private ReceiptInfoAdapter reinfoadapter;
	private PopupWindow popupWindow;
	private EditText et_card,edit_bank,et_phone;
	private View callDialog;
	private Button btn_call,btn_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_info);  
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		text_title=(TextView) findViewById(R.id.text_title);
		text_right=(TextView) findViewById(R.id.text_right);
		rel_back=(RelativeLayout) findViewById(R.id.rel_back);
		et_card =(EditText) findViewById(R.id.et_card);
		edit_bank =(EditText) findViewById(R.id.edit_bank);
		// The call dialog is inflated without a parent; its buttons are found on this root, and it
		// is shown only through popupWindow.
		callDialog=View.inflate(ctx, R.layout.calldialog, null);
		activity_receipt_info=(RelativeLayout) findViewById(R.id.activity_receipt_info);
		btn_call=(Button) callDialog.findViewById(R.id.btn_call);
		btn_cancel=(Button) callDialog.findViewById(R.id.btn_cancel);
		et_phone =(EditText) findViewById(R.id.et_phone);
		rel_call=(RelativeLayout) findViewById(R.id.rel_call);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
		setListener();
	}

	@Override
	protected void init() {
		super.init();
		// text_right is made visible and labelled here because it acts as the confirm button.
		text_right.setVisibility(View.VISIBLE);
		text_title.setText("收款信息");
		text_right.setText("确定");
	}

	@Override
	protected void setListener() {
		super.setListener();
		rel_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReceiptInfoActivity.this.finish();
			}
		});
		text_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		rel_call.setOnClickListener(new OnClickListener() {      //拨打电话
			
			@Override
			public void onClick(View v) {
				// Built on the first tap and then reused; this screen puts only callDialog in it,
				// so no content check is needed.
				if (popupWindow == null) {
					popupWindow = initPopupWindow(callDialog);
				}
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(activity_receipt_info,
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
				// Dials a number fixed in the code with ACTION_CALL, not one read from the layout.
				Uri uri = Uri.parse("tel:" + "00000000000");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping cancel is only possible once the dialog has been shown, so popupWindow
				// is already built at this point.
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Checks run card, bank, phone in that order; each failure shows a message, focuses that field
	 * and returns before any request.
	 */
	protected void onSubmit() {
		String sCard = et_card.getText().toString().trim();
		String sBank = edit_bank.getText().toString().trim();
		String sPhone = et_phone.getText().toString().trim();
		if (!ValidateUtil.isNumber(sCard)) {
			Mess.show("银行卡格式错误！");
			et_card.requestFocus();
			return;
		}
		if (sBank.length() <= 0) {
			Mess.show("开户银行不得为空！");
			edit_bank.requestFocus();
			return;
		}
		if (!ValidateUtil.isMobileNO(sPhone)) {
			Mess.show("请输入正确的手机号！");
			et_phone.requestFocus();
			return;
		}
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("bankAccount", sCard);
			mjson.put("bankName", sBank);
			mjson.put("bankPhone", sPhone);
		} catch (Exception e) {
		}
		ApiParams params = new ApiParams(this, ApiMethods.BankEdit, mjson, true, true);
		new ApiUtil(params, new ApiResult() {
			@Override
			public void onSuccess(String sMsg, String sData) {
				try {
					// BankEdit answers the card's signing data, or an empty object when it took no card.
					if (new JSONObject(sData).length() > 0) {
						Mess.show("保存成功！");
						finish();
						return;
					}
				} catch (Exception e) {
				}
				// Reached for an empty object, for a reply that fails to parse, or for a null
				// sData; for example sData "[]" throws in the JSONObject constructor and ends
				// here, leaving the screen open.
				Mess.show("保存失败，请检查银行卡信息！");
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
		}, "https://server.example/sgw/member/submit.do");
	}

}
