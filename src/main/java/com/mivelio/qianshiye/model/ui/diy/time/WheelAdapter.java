/*
 * Declares what a wheel view's data source supplies: an item count, a view per index, item text
 * and ids, and a maximum length.
 */
package com.mivelio.qianshiye.model.ui.diy.time;

import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    int getItemsCount();

    View getView(int index, View convertView, ViewGroup parent);

    String getItem(int index);

    long getItemId(int index);

    int getMaximumLength();
}
