/*
 * Requests the agreements that apply to a card session's pay order and hands the parsed list to a
 * subclass. doInBackground forwards its arguments to buildRequest, which adds api_version,
 * bank_code, prod_id and flag_pay_product to the base parameters and signs them. parseResponse
 * later turns the agreement_list array into Agreement objects and passes them to the abstract
 * handleAgreements.
 */
package com.zenbevio.secure.e;

import android.content.Context;

import com.zenbevio.secure.model.Agreement;
import com.zenbevio.secure.model.CardSource;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.request.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AgreementTask extends BaseTask  {
    private CardSource paySession;
    private String bankCode;
    /**
     * Used only when the order's own flag is "6": true sends "A", false sends "B".
     */
    private boolean payProductFlag = true;
    
    public AgreementTask(Context context, String loadingmsg,CardSource session,String bankCode,boolean paySettingFlag) {
        super(context,loadingmsg);
        paySession  = session;   
        this.bankCode = bankCode;
        this.payProductFlag = paySettingFlag;
    }
    
    @Override
	protected Object doInBackground(Object... params) {
		// The varargs array must really be a String[] at runtime, or this cast throws
		// ClassCastException.
		return buildRequest((String[])params);
	}
    
    /**
     * Returns null when the session, its pay order or the base parameters are missing, and args
     * are never read. A JSONException while filling fields is only printed, so whatever was added
     * so far is still signed.
     */
    protected JSONObject buildRequest(String... args) {
        JSONObject result = null;
    	if (paySession!=null){
	        PayOrder payOrder = paySession.getPayOrder();
	        if (payOrder!=null){
		        JSONObject params = RequestBuilder.createBaseParams(context, payOrder);
		        if (params != null){
			        try {
		                params.put("api_version", "1.0");
						params.put("bank_code", bankCode);
						// Example: flagPayProduct "6" with the flag false gives prod_id "45" and
						// flag_pay_product "B". Any other value, say "1", is copied through with
						// prod_id "10".
						if(payOrder.flagPayProduct.equals("6")){
			        	   params.put("prod_id", "45");
			        	   params.put("flag_pay_product", payProductFlag ? "A" : "B");
						} else {
							params.put("flag_pay_product", payOrder.flagPayProduct);
							params.put("prod_id", "10");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        // Passes null as the transaction code, where the other tasks pass a TransCode
			        // constant.
			        result = RequestBuilder.signRequest(context, params, payOrder, null); 
		        }
	        }
        }
        return result;
    }
	
	public abstract void handleAgreements(List<Agreement> agreementList);
    
	@Override
	public void parseResponse(JSONObject jsonObject) {
		if (jsonObject != null){
			List<Agreement> agreementList = new ArrayList<Agreement>();
			if (agreementList != null) {
				// A missing or non-array agreement_list leaves the list empty, and
				// handleAgreements is still called with that empty list.
				JSONArray array = jsonObject.optJSONArray("agreement_list");
				if (array!=null){
					int length = array.length();
					JSONObject obj=null;
					for (int i=0;i<length;i++){
						try {
							obj = array.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Each index adds one Agreement, so the list is as long as the array. An
						// absent title or url becomes an empty string.
						Agreement mAgreement = new Agreement();
						if (obj !=null){
							mAgreement.title = obj.optString("agreement_title", "");
							mAgreement.url = obj.optString("agreement_url", "");
						}
						agreementList.add(mAgreement);
					}
				}
				
			}
			handleAgreements(agreementList);
		}
		
	}
 
}
