/*
 * Builds a padded horizontal row in code, with no layout file, and both texts in dark grey.
 */
package com.module.enrollment.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 缴费项目一行：左边名称，右边金额
 */
public class ItemFinancePay extends LinearLayout {

    public ItemFinancePay(Context context, String label, String value) {
        super(context);
        // 12 dp in pixels: at density 2.0 this is 24 px, and at 2.625 the cast truncates 31.5 to
        // 31.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView tvLabel = new TextView(context);
        tvLabel.setText(label);
        tvLabel.setTextColor(Color.parseColor("#333333"));
        // Zero width with weight 1 gives the label all leftover space, pushing the value to the
        // right edge.
        addView(tvLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView tvValue = new TextView(context);
        tvValue.setText(value);
        tvValue.setTextColor(Color.parseColor("#333333"));
        tvValue.setGravity(Gravity.RIGHT);
        addView(tvValue);
    }
}
