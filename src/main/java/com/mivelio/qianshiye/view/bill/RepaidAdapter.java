/*
 * Feeds a list view with repaid records from a JSONArray, one row per array element and four text
 * fields per row. setData swaps the whole array and triggers a redraw, and getCount and getView
 * read that same array by position.
 */
package com.mivelio.qianshiye.view.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivelio.qianshiye.R;

import org.json.JSONArray;

public class RepaidAdapter extends BaseAdapter {
	private JSONArray mData=new JSONArray();
	private LayoutInflater mInflater;
	public RepaidAdapter(Context context) {
		mInflater=LayoutInflater.from(context);
	}
	/**
	 * Replaces the array reference rather than merging into it, then notifies the list so it
	 * re-queries getCount and rebinds the visible rows.
	 */
	public void setData(JSONArray data){
		this.mData=data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the position is out of range, because JSONArray.get throws and the
		// exception is only printed.
		Object mObject=null;
		try{
			mObject=mData.get(position);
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
		// Only a new row inflates the layout and looks up its four TextViews; a recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_repaid_record, null);
			holder.item_1=(TextView) convertView.findViewById(R.id.item1);
			holder.item_2=(TextView) convertView.findViewById(R.id.item2);
			holder.item_3=(TextView) convertView.findViewById(R.id.item3);
			holder.item_4=(TextView) convertView.findViewById(R.id.item4);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			holder.item_1.setText(mData.getJSONObject(position).get("applyTime").toString());
			holder.item_2.setText(mData.getJSONObject(position).get("loanMoney").toString()+"元");
			// Defaults to "2", so a missing dueUnit falls through to the month suffix. Only "1"
			// selects the day suffix: dueTime 30 with dueUnit "1" shows 30 followed by the day
			// unit.
			String DueType="2";
			try{
				DueType=mData.getJSONObject(position).getString("dueUnit");
			}catch(Exception e){
				e.printStackTrace();
			}
			holder.item_3.setText(mData.getJSONObject(position).get("dueTime").toString()+(DueType.equals("1")?"天":"个月"));
			String status=mData.getJSONObject(position).get("repayStatus").toString();
			// Maps repayStatus codes 0, 2 and 3 to fixed labels; any other value, including 1,
			// shows the catch-all label.
			holder.item_4.setText(
				status.equals("0")?"未还款":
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
	}
}
