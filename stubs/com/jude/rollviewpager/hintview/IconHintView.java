// Stand-in for the banner library com.jude.rollviewpager (not served by Maven Central): the members HomeFragment calls.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots: the current page shows focusResId, the others normalResId, each size pixels.
 */
public class IconHintView extends LinearLayout {

    private final int focusResId;
    private final int normalResId;
    private final int size;

    public IconHintView(Context context, int focusResId, int normalResId, int size) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        this.size = size;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Called by RollPagerView when the number of pages changes. */
    public void initView(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalResId);
            addView(dot, new LayoutParams(size, size));
        }
    }

    /** Called by RollPagerView when the shown page changes. */
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == current ? focusResId : normalResId);
        }
    }
}
