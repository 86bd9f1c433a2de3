/*
 * Shows a table of strings as single-line rows built on the BankItemView layout. Each row displays
 * only column 1 of its array, and the holder hides the lock and check children. setRows must run
 * before the list asks for a count, because getCount reads rows.length. setRows does not notify,
 * so a later change needs notifyDataSetChanged.
 */
package com.zenbevio.secure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevio.secure.view.AppResources;
import com.zenbevio.secure.view.BankItemView;

public class StringRowAdapter extends BaseAdapter {

	String[][] rows;
	private Context context;

	public StringRowAdapter(Context context) {
		this.context = context;
	}

	private void bindRow(StringRowHolder holder, int pos) {
		// Each row needs at least two entries. Column 0 is not shown, but getItem returns the
		// whole array, so callers can read it.
		String[] row = rows[pos];

		holder.titleView.setText(row[1]);
	}

	public void setRows(String[][] rows) {
		this.rows = rows;
	}

	public int getCount() {
		return rows.length;
	}

	public Object getItem(int position) {
		return rows[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		StringRowHolder holder;
		if (convertView == null) {
			convertView = new BankItemView(this.context);
			holder = new StringRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (StringRowHolder) convertView.getTag();
		}
		bindRow(holder, position);
		return convertView;
	}

	class StringRowHolder {
		View root;
		TextView titleView;
		TextView subtitleView;
		ImageView iconView;

		public StringRowHolder(View root) {
			this.root = root;
			this.titleView = ((TextView) root.findViewById(AppResources.Ids.itemTitle));

			// The lock and check ids of BankItemView are reused as subtitle and icon, and both are
			// hidden below so that only the title shows.
			this.subtitleView = ((TextView) root
					.findViewById(AppResources.Ids.itemLock));

			this.iconView = ((ImageView) root
					.findViewById(AppResources.Ids.itemCheck));

			this.subtitleView.setVisibility(View.GONE);
			this.iconView.setVisibility(View.GONE);
		}
	}
}
