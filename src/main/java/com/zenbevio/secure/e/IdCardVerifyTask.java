/*
 * Sends a signed TRANS_VERIFY_IDCARD request carrying a shortened ID card value plus the session
 * user's number and token. doInBackground forwards its String arguments to buildRequest.
 * parseResponse is empty, so nothing is extracted here from the response body.
 */
package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.UserSession;
import com.zenbevio.secure.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardVerifyTask extends TransTask {


    public IdCardVerifyTask(Context context, CardSource session, String mMessage) {
    	 super(context, session,mMessage);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest((String[])params);
    }

    protected JSONObject buildRequest(String... args) {
    	// Only args[0] is read. The session must already hold a UserSession, or reading userNo
    	// throws NullPointerException.
    	String short_idcard=args[0];
        UserSession userSession = paySession.getUserSession();
        
        PayOrder payOrder = paySession.getPayOrder();
        
        JSONObject params = RequestBuilder.createBaseParams(context, payOrder);
        try {
        	params.put("short_idcard", short_idcard);
            params.put("oid_userno", userSession.userNo);
            params.put("token", userSession.token);
        } catch (JSONException e) { }
        JSONObject request = RequestBuilder.signRequest(context, params, payOrder, TransCode.TRANS_VERIFY_IDCARD);
        return request;
    }

	@Override
	public void parseResponse(JSONObject jsonObject) {}

}
