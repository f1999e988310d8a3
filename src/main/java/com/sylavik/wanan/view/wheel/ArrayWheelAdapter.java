/*
 * Wheel adapter over an array: the row count is the array length, and each row's text is that
 * element's toString().
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;

/**
 * 数组的滚轮适配器，每项显示 items[i].toString()
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// A null element gives null text, which WheelTextAdapter shows as an empty row.
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
