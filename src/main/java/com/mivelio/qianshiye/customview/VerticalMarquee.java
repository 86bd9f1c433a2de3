/*
 * Notice line built on ViewFlipper. The chained setters hold the text, colour and size, commit
 * turns each string into a full-size TextView child, and the flipper then shows one child at a
 * time. Each flip slides the current line up and out while the next one slides in from below.
 */
package com.mivelio.qianshiye.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line notice board that scrolls its lines upwards, one every few seconds:
 * {@code datas(list).color(c).textSize(px).commit()} sets the lines, then startScroll/stopScroll.
 */
public class VerticalMarquee extends ViewFlipper {

	private static final int INTERVAL = 3000;
	private static final int ANIM_DURATION = 500;

	private List<String> mDatas = new ArrayList<String>();
	private int mColor = 0xff333333;
	private int mTextSize = 0;

	public VerticalMarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each line stays on screen for 3000 ms before the next one flips in.
		setFlipInterval(INTERVAL);
		// RELATIVE_TO_PARENT fractions are multiples of the parent's height. The incoming line
		// starts one full height below and ends in place, and the outgoing line moves one full
		// height up.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		anim.setDuration(ANIM_DURATION);
		return anim;
	}

	public VerticalMarquee datas(List<String> datas) {
		// Keeps the caller's list itself rather than a copy. Nothing appears on screen until
		// commit runs.
		mDatas = datas;
		return this;
	}

	public VerticalMarquee color(int color) {
		mColor = color;
		return this;
	}

	/** Text size in pixels. */
	public VerticalMarquee textSize(int textSize) {
		mTextSize = textSize;
		return this;
	}

	/** Builds one line view per item, replacing the earlier lines. */
	public void commit() {
		removeAllViews();
		for (String line : mDatas) {
			TextView tv = new TextView(getContext());
			tv.setText(line);
			tv.setTextColor(mColor);
			// A size of 0 or less leaves the TextView's default text size in place.
			if (mTextSize > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// Each line fills the whole flipper, so only one line is visible at a time.
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void startScroll() {
		// With zero or one line there is nothing to flip to, so the flipper is not started.
		if (getChildCount() > 1) {
			startFlipping();
		}
	}

	public void stopScroll() {
		stopFlipping();
	}
}
