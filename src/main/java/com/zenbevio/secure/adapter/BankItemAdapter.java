/*
 * Lists bank items for the user to pick one. A row is selectable only when its status is "0", and
 * disabled rows show a lock view. The selected item, set through setSelected or the public field,
 * puts a check on every row with the same cardType and bankCode. setItems keeps the caller's list
 * itself and refreshes. setSelected does not notify, so the check moves only on the next rebind.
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
import com.zenbevio.secure.model.BankItem;

import java.util.List;

public class BankItemAdapter extends BaseAdapter {

	/**
	 * Stays null until setItems, and getCount then reports 0.
	 */
	public List items;

	public BankItem selected;

	private Context context;

	public BankItemAdapter(Context context) {
		this.context = context;
	}

	private void bindItem(BankItemHolder holder, int pos) {
		BankItem item = getItemAt(pos);

		if (isEnabled(pos)) {
			holder.lockView.setVisibility(View.GONE);
			holder.root.setEnabled(true);
		} else {
			holder.lockView.setVisibility(View.VISIBLE);
			holder.root.setEnabled(false);
		}

		// Matching is by cardType and bankCode rather than identity, so an equal item from a
		// reloaded list is still checked.
		if ((this.selected != null)
				&& (this.selected.cardType.equals(item.cardType))
				&& (this.selected.bankCode.equals(item.bankCode))) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}

		holder.titleView.setText(item.name);
	}

	public BankItem getItemAt(int position) {
		return (BankItem) this.items.get(position);
	}

	public void setSelected(BankItem item) {
		this.selected = item;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BankItemHolder holder;
		// Every row this adapter creates is a BankItemView tagged with a BankItemHolder, and there
		// is a single view type, so the cast on reuse holds.
		if (convertView == null) {
			convertView = new BankItemView(this.context);

			holder = new BankItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BankItemHolder) convertView.getTag();
		}
		bindItem(holder, position);
		return convertView;
	}

	public boolean isEnabled(int position) {
		// A null status would throw here.
		return getItemAt(position).status.equals("0");
	}

	class BankItemHolder {
		View root;
		TextView titleView;
		TextView lockView;
		ImageView checkView;

		public BankItemHolder(View root) {
			this.root = root;

			this.titleView = ((TextView) root.findViewById(AppResources.Ids.itemTitle));

			this.lockView = ((TextView) root.findViewById(AppResources.Ids.itemLock));

			this.checkView = ((ImageView) root
					.findViewById(AppResources.Ids.itemCheck));
		}
	}
}
