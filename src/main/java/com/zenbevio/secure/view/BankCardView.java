/*
 * Stacks three text lines vertically, tagged with the AppResources ids so the code that fills a
 * row can find each line.
 */
package com.zenbevio.secure.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A card row: bank name, card tail and a notice line. */
public class BankCardView extends LinearLayout {

	public BankCardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(24, 16, 24, 16);
		addText(context, AppResources.Ids.cardName);
		addText(context, AppResources.Ids.cardNumber);
		// addText returns the view it adds, so only the status line gets its own text colour.
		addText(context, AppResources.Ids.cardStatus).setTextColor(0xFFE05A00);
	}

	private TextView addText(Context context, int id) {
		TextView text = new TextView(context);
		text.setId(id);
		addView(text);
		return text;
	}
}
