/*
 * Adds a horizontal ProgressBar as a child of the WebView and updates it from the page-load
 * progress that the WebChromeClient receives.
 */
package com.mivelio.qianshiye.model.ui.diy;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top that follows the page load and hides at 100%.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3 dp to pixels. At density 2 the bar is 6 px tall.
		int height = (int) (3 * getResources().getDisplayMetrics().density);
		// WebView is an AbsoluteLayout, so the bar takes AbsoluteLayout params, and x = 0, y = 0
		// pins it to the top-left corner.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// A WebView holds only one chrome client, so a later setWebChromeClient call replaces this
		// one and the bar stops following loads.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressbar.setVisibility(GONE);
				} else {
					progressbar.setVisibility(VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
