/*
 * View-based wheel data source: builds or reuses item views and an empty filler view, reports the
 * item count, accepts data-set observers and receives the current item index.
 */
package com.sylavik.wanan.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getItemsCount();

    void setCurrentItem(int item);
}
