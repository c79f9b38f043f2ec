/*
 * Added to a RecyclerView as a touch listener, it feeds every touch to a GestureDetector and, on a
 * single tap over an item, calls onItemClick with that item's adapter position and holder.
 */
package com.common.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 单击条目监听：用 GestureDetector 识别单击，找出点中的条目
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;

    public abstract void onItemClick(int position, RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        // Built lazily on the first touch because it needs the RecyclerView's context; it then
        // stays bound to that view, so use one instance per RecyclerView.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View child = rv.findChildViewUnder(ev.getX(), ev.getY());
                    // NO_POSITION means the view has no adapter position yet or any more, e.g.
                    // during removal, so taps on it are ignored.
                    if (child != null && rv.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                        onItemClick(rv.getChildAdapterPosition(child), rv.getChildViewHolder(child));
                    }
                    return true;
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        // Never intercepting leaves scrolling and child views working; for the same reason
        // onTouchEvent below is not called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
