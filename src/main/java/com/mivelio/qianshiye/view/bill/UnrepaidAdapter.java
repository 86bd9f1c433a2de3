/*
 * Binds unpaid bill entries from a JSONArray into list rows and wires two actions on each row.
 * Tapping the left area opens BillDetailActivity through the BaseView with the entry's repayNo.
 * Tapping the button posts repayNo to the BillRepayApply API, and a non-empty JSON reply is passed
 * with the supplied Handler to MobileSecurePayer.payAuth. Each row also shows the amount owed,
 * which is capital plus interest plus late fee summed with BigDecimal, and a status label that
 * includes the late fee when one is due.
 */
package com.mivelio.qianshiye.view.bill;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.view.base.BaseView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnrepaidAdapter extends BaseAdapter {
	private JSONArray mData=new JSONArray();
	private LayoutInflater mInflater;
	private Activity mActivity;
	private BaseView mBaseView;
	private Handler mHandler;
	/**
	 * getActivity() is read once here, so inflating rows, API calls and payment all use the
	 * Activity that is current at construction.
	 */
	public UnrepaidAdapter(BaseView baseview,Handler handler) {
		this.mHandler=handler;
		this.mBaseView=baseview;
		this.mActivity=baseview.getActivity();
		mInflater=LayoutInflater.from(mActivity);
	}
	public void setData(JSONArray data){
		this.mData=data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int i) {
		Object mObject=null;
		try{
			mObject=mData.get(i);
		}catch(Exception e){
			e.printStackTrace();
		}
		return mObject;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_unrepaid_record, null);
			holder.item_1=(TextView) convertView.findViewById(R.id.item1);
			holder.item_2=(TextView) convertView.findViewById(R.id.item2);
			holder.item_3=(TextView) convertView.findViewById(R.id.item3);
			holder.item_4=(TextView) convertView.findViewById(R.id.item4);
			holder.item_5=(TextView) convertView.findViewById(R.id.item5);
			holder.item_btn=convertView.findViewById(R.id.item_btn);
			holder.item_left=convertView.findViewById(R.id.item_left);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// Listeners are set on every bind, not only at inflation, so that a recycled row acts
			// on its current position rather than on the position it was created for.
			holder.item_left.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					JSONObject mOBJ=new JSONObject();
					try {
						// If the entry has no repayNo, the exception is swallowed and no
						// navigation happens.
						mOBJ.put("repayNo", mData.getJSONObject(position).get("repayNo").toString());
						mBaseView.IntentActivity(BillDetailActivity.class,mOBJ);
					} catch (Exception e) {
					}
				}
			});
			holder.item_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					JSONObject mOBJ=new JSONObject();
					try {
						mOBJ.put("repayNo", mData.getJSONObject(position).get("repayNo").toString());
						ApiParams mParams=new ApiParams(mActivity,ApiMethods.BillRepayApply,mOBJ,true,true);
						new ApiUtil(mParams,new ApiResult(){
							@Override
							public void onSuccess(String mStatus, String mData) {
								try{
									JSONObject mjson=new JSONObject(mData);
									// Only a parsed JSON object with at least one key counts as
									// payable data. An empty object or unparsable text falls
									// through to the error message below.
									if(mjson.length()>0){
										MobileSecurePayer msp = new MobileSecurePayer();
										msp.payAuth(mData,mHandler, 1,mActivity,false);
										return;
									}
								}catch(Exception e){};
								Mess.show("错误的还款数据，请联系客服处理！");
							}
							@Override
							public void onFail(String mStatus, String mData) {
								// On failure the status string is shown, not the response body.
								Mess.show(mStatus);
							}
							@Override
							public void onError(String mData) {
								Mess.show(mData);
							}
							@Override
							public void onFinish() {
							}
						},"https://lender.example/gateway/member/submit.do");
					} catch (Exception e) {
					}
					
				}
			});
			// Each field is set inside its own try, so a missing key leaves that one TextView with
			// whatever text it already held while the other fields still bind.
			try{holder.item_1.setText(mData.getJSONObject(position).get("addTime").toString());}catch(Exception e){}
			try{holder.item_2.setText(mData.getJSONObject(position).get("loanCapital").toString());}catch(Exception e){Logs.e(e);}
			try{holder.item_3.setText(mData.getJSONObject(position).get("repayEndTime").toString());}catch(Exception e){}
			// A missing or non-numeric amount counts as 0, so the total still shows.
			double capital=0;
			try{
				capital=Double.parseDouble(mData.getJSONObject(position).get("loanCapital").toString());
			}catch(Exception e){}
			double interest=0;
			try{
				interest=Double.parseDouble(mData.getJSONObject(position).get("loanInterest").toString());
			}catch(Exception e){}
			double Latefee=0;
			try{
				Latefee=Double.parseDouble(mData.getJSONObject(position).get("loanLatefee").toString());
			}catch(Exception e){}
			// BigDecimal.valueOf uses each double's shortest string form, so 0.1 capital plus 0.2
			// interest plus 0 late fee prints 0.3 rather than 0.30000000000000004.
			holder.item_4.setText(BigDecimal.valueOf(capital).add(BigDecimal.valueOf(interest)).add(BigDecimal.valueOf(Latefee))+"元");
			// Unlike the fields above, a missing repayStatus throws to the outer catch, and item_5
			// keeps its previous text.
			String status=mData.getJSONObject(position).get("repayStatus").toString();
			// Status 0 with a positive late fee shows the overdue text with the fee printed as a
			// double, such as 15.0. Codes 2 and 3 get fixed labels, and any other code gets the
			// catch-all label.
			holder.item_5.setText(
				status.equals("0")?(Latefee>0?"已逾期,违约金"+Latefee+"元":"未还款"):
				status.equals("2")?"已还款":
				status.equals("3")?"提前还款":"其它");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView item_1;
		TextView item_2;
		TextView item_3;
		TextView item_4;
		TextView item_5;
		View item_btn;
		View item_left;
	}
}
