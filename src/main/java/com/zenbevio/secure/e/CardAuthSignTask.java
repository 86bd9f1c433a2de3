/*
 * Builds a signed TRANS_CARDAUTHSIGN request from a verification code, mobile, card validity data,
 * cvv2 and user number, plus the session token, then routes the server's verdict. The constructors
 * capture the session's pay order and, optionally, a BankItem whose card and identity fields are
 * added to the request. handleResult sends a return code ending in "888888" to onCodeExpired;
 * otherwise it checks binary_help before deferring to the parent handler.
 */
package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.TokenInfo;
import com.zenbevio.secure.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardAuthSignTask extends BaseTask {
    protected CardSource paySession = null;
    private Context context;
    private PayOrder payOrder; 
    private BankItem bankItem;
    
    public CardAuthSignTask(Context context, CardSource session,String mMessage) {
        super(context,mMessage);
        this.context = context;
        paySession  = session;
        // session must be non-null. The pay order is read once here, so an order replaced on the
        // session afterwards is not picked up.
        payOrder=session.getPayOrder();
    }
    
    public CardAuthSignTask(Context context, CardSource session,String mMessage, BankItem bankItem) {
        super(context,mMessage);
        this.context = context;
        paySession  = session;
        payOrder=session.getPayOrder();
        // A null bankItem leaves the field null, so buildRequest omits the card fields, as with
        // the three-argument constructor.
        if (bankItem!=null){
        	this.bankItem = bankItem;
        }
    }
    
	@Override
	protected Object doInBackground(Object... params) {
		return buildRequest((String[])params);
	}

    protected JSONObject buildRequest(String... args) {
        // Expects at least five arguments in this order: verify code, bound mobile, validity,
        // cvv2, user number. Fewer throws ArrayIndexOutOfBoundsException.
        String verify_code = args[0];
        String bindMob=args[1];
        String validate=args[2];
        String cvv2=args[3];
        String userNo=args[4];
        // The token comes from the session's TokenInfo, not from a UserSession as in the other
        // tasks.
        TokenInfo tokenInfo = paySession.getTokenInfo();
        
        JSONObject params = RequestBuilder.createBaseParams(context, payOrder);
        try {
            params.put("oid_userno", userNo);
            params.put("verify_code", verify_code);
            params.put("bind_mob", bindMob);
            params.put("validate", validate);
            params.put("cvv2", cvv2);
            params.put("token", tokenInfo.token);
            if (bankItem != null){
            	params.put("card_no",bankItem.cardNo);
            	params.put("cardtype",bankItem.cardType);
            	params.put("id_type",bankItem.idType);
            	params.put("id_no",bankItem.idNo);
            	params.put("acct_name",bankItem.acctName);
            	params.put("bankcode",bankItem.bankCode);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }

        JSONObject request = RequestBuilder.signRequest(context, params, payOrder, TransCode.TRANS_CARDAUTHSIGN);
        return request;
    }

	@Override
	public void parseResponse(JSONObject jsonObject) {
	}
	
	public abstract void onCodeExpired();
	
	@Override
	public void handleResult(JSONObject jsonObject,String ret_code,String ret_msg){
		// Only the suffix is tested, so "12888888" also counts as an expired code. In that case
		// the parent handleResult is skipped.
		if(ret_code.endsWith("888888")){
			onCodeExpired();
		}else{
			String binary_help = jsonObject.optString("binary_help","");
    		// Any "1" anywhere in binary_help triggers the hook, for example "01". An absent field
    		// reads as "" and skips it. The parent handler runs either way.
    		if (binary_help.indexOf("1") >= 0) {
    			handleBinaryHelp(jsonObject);
    		 }
    		super.handleResult(jsonObject,ret_code,ret_msg);  	
		}
	}
	
	 /**
	  * Empty by default. Subclasses override it to act on the response before the parent
	  * handleResult runs.
	  */
	 public void handleBinaryHelp(JSONObject result){
		 
	 }
	
}
