package com.common.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zc.bhys.R;

/** Test support: lays out a PullRefreshActivity's list and clicks a row, as a tap would. */
public final class Rows {

    public static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.common_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    public static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(Activity activity, int position) {
        row(activity, position).performClick();
    }
}
