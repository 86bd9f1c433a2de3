package com.mivelio.qianshiye.controller.llpay.utils;

import android.app.Activity;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment SDK's MobileSecurePayer (sign-up of a bank card and repayment).
 * There is no payment service here: every call answers unpaid, a failure ret_code JSON sent
 * through the given Handler with the given what, as the SDK reports results. Only a test may
 * make it answer paid, with {@link #setPaidForTest(boolean)}; a paid repayment is then reported
 * to the order's notify_url first, as a payment service tells the merchant's backend.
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
	public void payAuth(final String data, final Handler handler, final int what, Activity activity, boolean isTestServer) {
		if (!paid) {
			answer(handler, what, false);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				notifyPaid(data);
				answer(handler, what, false);
			}
		}.start();
	}

	/** Posts no_order, money_order and result_pay SUCCESS to the order's notify_url. */
	private static void notifyPaid(String data) {
		try {
			JSONObject order = new JSONObject(data);
			HttpURLConnection conn = (HttpURLConnection) new URL(order.getString("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String form = "no_order=" + URLEncoder.encode(order.optString("no_order"), "UTF-8") + "&money_order="
					+ URLEncoder.encode(order.optString("money_order"), "UTF-8") + "&result_pay=SUCCESS";
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			// the backend is not told; the bill stays unpaid there
		}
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
