// Stand-in for the banner library com.jude.rollviewpager (not served by Maven Central): the members HomeFragment calls.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Pager adapter that loops its real pages: with more than one page the pager can be swiped
 * endlessly both ways, and page positions map to real pages modulo getRealCount().
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    /** Pages offered to the pager when looping; the pager starts in the middle. */
    public static final int LOOP_COUNT = 3000;

    private final RollPagerView mViewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        mViewPager = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() <= 1 ? getRealCount() : LOOP_COUNT;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mViewPager.onDataChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int real = position % getRealCount();
        View view = getView(container, real);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.onItemClick(real);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt after a data change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
