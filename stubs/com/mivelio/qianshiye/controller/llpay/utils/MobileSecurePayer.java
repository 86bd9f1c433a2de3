package com.mivelio.qianshiye.controller.llpay.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment SDK's MobileSecurePayer (sign-up of a bank card and repayment).
 * There is no payment service here: every call answers unpaid, a failure ret_code JSON sent
 * through the given Handler with the given what, as the SDK reports results. Only a test may
 * make it answer paid, with {@link #setPaidForTest(boolean)}.
 */
public class MobileSecurePayer {

	private static boolean paid = false;

	/** Test hook: true makes the following calls answer paid ("0000"). */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Card sign-up (agreement); when paid, the answer carries the agreement number no_agree. */
	public void payRepaySign(String data, Handler handler, int what, Activity activity, boolean isTestServer) {
		answer(handler, what, true);
	}

	/** Repayment with an authorised card. */
	public void payAuth(String data, Handler handler, int what, Activity activity, boolean isTestServer) {
		answer(handler, what, false);
	}

	private void answer(Handler handler, int what, boolean sign) {
		JSONObject result = new JSONObject();
		try {
			if (paid) {
				result.put("ret_code", "0000");
				result.put("ret_msg", "交易成功");
				result.put("result_pay", "SUCCESS");
				if (sign) {
					result.put("no_agree", "AG" + Long.toHexString(System.nanoTime()));
				}
			} else {
				result.put("ret_code", "9999");
				result.put("ret_msg", "支付未完成");
				result.put("result_pay", "FAILURE");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.sendMessage(handler.obtainMessage(what, result.toString()));
	}
}
