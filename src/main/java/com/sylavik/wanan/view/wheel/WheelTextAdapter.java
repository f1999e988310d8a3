/*
 * Base for text wheel adapters: subclasses give the count and each row's text, and this class
 * makes each row a centred single-line TextView. Each row is styled by whether its index equals
 * the selection WheelView pushes in through setCurrentItem. It also holds the observers that are
 * notified when the data change. The style setters only store values, so they reach only rows
 * built afterwards.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的适配器：每项是一个居中的 TextView；
 * 选中项（WheelView 告诉它的 currentItem）用 currentTextColor / currentTextSize，其余用 textColor / textSize。
 */
public abstract class WheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int textColor = 0xFF585858;
	private int textSize = 16;
	private int currentTextColor = 0xFF000000;
	private int currentTextSize = 16;
	/**
	 * Stays -1 until a wheel sets it, so no row uses the selected style before then.
	 */
	private int currentItem = -1;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected WheelTextAdapter(Context context) {
		this.context = context;
	}

	/** 第 index 项的文字 */
	public abstract CharSequence getItemText(int index);

	/** 文字大小（sp） */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** 文字颜色（ARGB） */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** 选中项的文字颜色（ARGB） */
	public void setCurrentTextColor(int currentTextColor) {
		this.currentTextColor = currentTextColor;
	}

	/** 选中项的文字大小（sp） */
	public void setCurrenttextSize(int currentTextSize) {
		this.currentTextSize = currentTextSize;
	}

	@Override
	public void setCurrentItem(int item) {
		currentItem = item;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range rows give null, and WheelView then asks getEmptyItem for a blank filler.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = getTextView(convertView);
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		// Colour and size are set in both branches, so a recycled view never keeps the other
		// style.
		if (index == currentItem) {
			textView.setTextColor(currentTextColor);
			textView.setTextSize(currentTextSize);
		} else {
			textView.setTextColor(textColor);
			textView.setTextSize(textSize);
		}
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		textView.setTextSize(textSize);
		return textView;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		// 8 dp top and bottom, e.g. 16 px each at density 2.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** 数据变了，通知滚轮重画 */
	protected void notifyDataChangedEvent() {
		// A copy is iterated, so an observer may unregister during its callback.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
