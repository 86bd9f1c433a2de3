/*
 * Adapts an array to the WheelAdapter interface: the count is the array length, the id is the
 * position, and the text is the element's toString. ChoiceWheelView draws that text, and getView
 * builds a centred TextView for it.
 */
package com.mivelio.qianshiye.model.ui.diy.time;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    /**
     * Holds the caller's array itself, so changes to its elements show up the next time the wheel
     * draws. No element may be null, because every read calls toString.
     */
    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Reuses the recycled view when it is a TextView and creates a new one otherwise.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(getItem(index));
        return view;
    }

    /** The item's text, or null outside 0..count-1. */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getMaximumLength() {
        // Returns the length of the longest item text, or 0 for an empty array.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
