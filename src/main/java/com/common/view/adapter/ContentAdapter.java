/*
 * A list adapter with no rows: the count is 0 and items are null, and getView returns a recycled
 * or blank view. Subclasses override getCount and getView to show data.
 */
package com.common.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 空列表适配器，子类覆盖 getCount/getView 显示数据
 */
public class ContentAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay fixed when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(parent.getContext());
    }
}
