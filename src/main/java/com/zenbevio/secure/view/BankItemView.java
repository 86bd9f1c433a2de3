/*
 * Lays out a bank row horizontally as title, fixed lock label and check image, each tagged with an
 * AppResources id for later lookup.
 */
package com.zenbevio.secure.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bank row: name, lock label and check mark. */
public class BankItemView extends LinearLayout {

	public BankItemView(Context context) {
		super(context);
		setPadding(24, 16, 24, 16);
		TextView title = new TextView(context);
		title.setId(AppResources.Ids.itemTitle);
		// Zero width with weight 1 makes the title take all the width the lock label and check
		// image leave, which pushes both to the row's right end.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView lock = new TextView(context);
		lock.setId(AppResources.Ids.itemLock);
		lock.setText(AppResources.Strings.itemLock);
		lock.setTextColor(0xFF999999);
		addView(lock);
		ImageView check = new ImageView(context);
		check.setId(AppResources.Ids.itemCheck);
		check.setImageResource(android.R.drawable.checkbox_on_background);
		addView(check);
	}
}
