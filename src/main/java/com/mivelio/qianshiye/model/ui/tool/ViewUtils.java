/*
 * Helpers for views: decoding Base64 image text into a Bitmap, setting pull and release labels and
 * an empty view on a pull-to-refresh list, and sizing a grid so it shows all its rows. The
 * setLoadingLable overloads fill in defaults (the ui_empty layout, no listener) and end in the
 * four-argument one.
 */
package com.mivelio.qianshiye.model.ui.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.mivelio.qianshiye.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class ViewUtils {

	/**
	 * Accepts raw Base64 or a data URI: text after the first 'base64,' is kept. Invalid Base64
	 * makes Base64.decode throw IllegalArgumentException, and bytes that are not an image give a
	 * null Bitmap.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		String base64 = base64Data;
		if (base64.contains("base64,")) {
			base64 = base64.split("base64,")[1];
		}
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static void setLoadingLable(Context mContext,
			PullToRefreshAdapterViewBase<?> pullToRefresh) {
		setLoadingLable(mContext, pullToRefresh, R.layout.ui_empty);
	}

	public static void setLoadingLable(Context mContext,
			PullToRefreshAdapterViewBase<?> pullToRefresh, int nResouce) {
		setLoadingLable(mContext, pullToRefresh, nResouce, null);
	}

	/**
	 * A zero layout id removes any empty view; otherwise the layout is inflated fresh and the
	 * optional listener makes the empty view clickable.
	 */
	private static void setLoadingEmpty(Context mContext,
			PullToRefreshAdapterViewBase<?> pullToRefresh, int nResouce,
			OnClickListener listener) {
		if (nResouce != 0) {
			View emptyView = View.inflate(mContext, nResouce, null);
			if (listener != null) {
				emptyView.setOnClickListener(listener);
			}
			pullToRefresh.setEmptyView(emptyView);
		} else {
			pullToRefresh.setEmptyView(null);
		}
	}

	public static void setLoadingLable(Context mContext,
			PullToRefreshAdapterViewBase<?> pullToRefresh, int nResouce,
			OnClickListener listener) {
		// The (true, false) proxy covers the pull-down header and the (false, true) proxy the
		// pull-up footer, so each direction gets its own wording.
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
		setLoadingEmpty(mContext, pullToRefresh, nResouce, listener);
	}

	/**
	 * Sums the height of one item per row: with 7 items and ColNums 3 it measures items 0, 3 and
	 * 6. ColNums must be at least 1, since i advances by it; spacing and padding are not added.
	 */
	public static void setListViewHeightBasedOnChildren(
			PullToRefreshGridView listView, ListAdapter listAdapter,int ColNums) {
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i+=ColNums) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each item reports its natural
			// size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
