/*
 * A general-purpose RecyclerView holder: a static factory inflates a layout for it, and its
 * helpers find child views by id and set text on them.
 */
package com.common.view.recyclerviewAdapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView 通用 ViewHolder
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false for attachToRoot lets the parent supply layout params, while RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public <T extends View> T getView(int viewId) {
        // The generic return type is an unchecked cast; asking for the wrong type throws
        // ClassCastException at the caller's assignment.
        return itemView.findViewById(viewId);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        // Returns this so several setText calls can be chained.
        return this;
    }
}
