// Stand-in for the banner library com.jude.rollviewpager (not served by Maven Central): the members HomeFragment calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.IconHintView;

/**
 * Banner: a ViewPager over a LoopPagerAdapter with a row of page dots along the bottom, reporting
 * taps on a page to its OnItemClickListener.
 */
public class RollPagerView extends RelativeLayout {

    private final ViewPager mViewPager;
    private LoopPagerAdapter mAdapter;
    private IconHintView mHintView;
    private OnItemClickListener mOnItemClickListener;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null && mAdapter != null && mAdapter.getRealCount() > 0) {
                    mHintView.setCurrent(position % mAdapter.getRealCount());
                }
            }
        });
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        onDataChanged();
    }

    public void setHintView(IconHintView hintView) {
        if (mHintView != null) {
            removeView(mHintView);
        }
        mHintView = hintView;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = Util.dip2px(getContext(), 8);
        addView(hintView, lp);
        onDataChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** From the adapter: the pages changed, so start in the middle of the loop and redo the dots. */
    public void onDataChanged() {
        if (mAdapter == null) {
            return;
        }
        int real = mAdapter.getRealCount();
        if (real > 1) {
            int middle = LoopPagerAdapter.LOOP_COUNT / 2;
            mViewPager.setCurrentItem(middle - middle % real, false);
        }
        if (mHintView != null) {
            mHintView.initView(real);
            mHintView.setCurrent(real > 0 ? mViewPager.getCurrentItem() % real : 0);
        }
    }

    /** From the adapter: the page of real index position was tapped. */
    public void onItemClick(int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    }
}
