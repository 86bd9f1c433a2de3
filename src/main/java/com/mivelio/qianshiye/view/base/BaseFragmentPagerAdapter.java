/*
 * Pager adapter over a plain list of BaseSwitchFragment pages, built from a FragmentManager or
 * from an activity's support manager. Because getItemPosition reports POSITION_NONE for every
 * page, each notifyDataSetChanged makes the pager drop and rebuild all pages. put only appends, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.mivelio.qianshiye.view.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseSwitchFragment> list_;
	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		list_ = new ArrayList<BaseSwitchFragment>();
		notifyDataSetChanged();
	}
	public BaseFragmentPagerAdapter(FragmentActivity act) {
		super(act.getSupportFragmentManager());
		list_ = new ArrayList<BaseSwitchFragment>();
		notifyDataSetChanged();
	}
	public List<BaseSwitchFragment> getList() {
		return list_;
	}
	@Override
	public BaseSwitchFragment getItem(int arg0) {
		return list_.get(arg0);
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public int getCount() {
		return list_.size();
	}
	public void put(BaseSwitchFragment fragment) {
		list_.add(fragment);
	}

}
