/*
 * Sends a signed TRANS_VERIFYCODE_SEND request with tno_smscd, short_bankcard and id_msg plus the
 * session user's number and token. Unlike the sibling tasks, its constructor passes an int
 * back_flag to TransTask rather than a loading message. buildRequest takes its three values by
 * position, and parseResponse ignores the reply.
 */
package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.UserSession;
import com.zenbevio.secure.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeSendTask extends TransTask {


    public VerifyCodeSendTask(Context context, CardSource session, int back_flag) {
        super(context, session,back_flag);

    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest((String[])params);
    }

    protected JSONObject buildRequest(String... args) {
    	String tno_smscd=args[0];
    	String short_bankcard=args[1];
    	// The third argument is id_msg here, where VerifyCodeConfirmTask expects cd_smscd. Fewer
    	// than three strings throws ArrayIndexOutOfBoundsException.
    	String id_msg=args[2];

        UserSession userSession = paySession.getUserSession();
        
        PayOrder payOrder = paySession.getPayOrder();
        
        JSONObject params = RequestBuilder.createBaseParams(context, payOrder);
        try {
        	params.put("tno_smscd", tno_smscd);
        	params.put("short_bankcard", short_bankcard);
        	params.put("id_msg", id_msg);
            params.put("oid_userno", userSession.userNo);
            params.put("token", userSession.token);
        } catch (JSONException e) { }
        JSONObject request = RequestBuilder.signRequest(context, params, payOrder, TransCode.TRANS_VERIFYCODE_SEND);
        return request;
    }

	@Override
	public void parseResponse(JSONObject jsonObject) {}

}
