package com.zenbevio.secure.view;

import android.content.Context;
import android.widget.TextView;

/** A section header row of a list. */
public class SectionTitleView extends TextView {

	public SectionTitleView(Context context) {
		super(context);
		// Every header gets this same id; look it up within its own row.
		setId(AppResources.Ids.sectionTitle);
		setPadding(24, 8, 24, 8);
		setBackgroundColor(0xFFEEEEEE);
		setTextColor(0xFF666666);
	}
}
