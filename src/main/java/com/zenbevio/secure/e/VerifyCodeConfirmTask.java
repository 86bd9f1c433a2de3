/*
 * Sends a signed TRANS_VERIFYCODE_CONFIRM request with three values taken by position, tno_smscd,
 * short_bankcard and cd_smscd, plus the session user's number and token. It shares its first two
 * fields with VerifyCodeSendTask but takes cd_smscd as the third. Its empty parseResponse reads
 * nothing from the reply.
 */
package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.UserSession;
import com.zenbevio.secure.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeConfirmTask extends TransTask {


    public VerifyCodeConfirmTask(Context context, CardSource session,String mMessage) {
    	 super(context, session,mMessage);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest((String[])params);
    }

    protected JSONObject buildRequest(String... args) {
    	// Argument order must match the field names below, and at least three strings are
    	// required.
    	String tno_smscd=args[0];
    	String short_bankcard=args[1];
    	String cd_smscd=args[2];
        UserSession userSession = paySession.getUserSession();
        
        PayOrder payOrder = paySession.getPayOrder();
        
        // The pay order is fetched from the session when the task runs, not when it is
        // constructed.
        JSONObject params = RequestBuilder.createBaseParams(context, payOrder);
        try {
        	params.put("tno_smscd", tno_smscd);
        	params.put("short_bankcard", short_bankcard);
        	params.put("cd_smscd", cd_smscd);
            params.put("oid_userno", userSession.userNo);
            params.put("token", userSession.token);
        } catch (JSONException e) { }
        JSONObject request = RequestBuilder.signRequest(context, params, payOrder, TransCode.TRANS_VERIFYCODE_CONFIRM);
        return request;
    }

	@Override
	public void parseResponse(JSONObject jsonObject) {}

}
