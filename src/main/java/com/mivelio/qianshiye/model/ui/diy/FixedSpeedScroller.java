package com.mivelio.qianshiye.model.ui.diy;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all take the same time, whatever duration the caller asks for; MainActivity
 * puts it into its ViewPager so every page change runs at one speed.
 */
public class FixedSpeedScroller extends Scroller {

	private final int mDuration = 300;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The default-duration form is routed to the fixed 300 ms as well.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored; every scroll takes 300 ms.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
