/*
 * Vertical header built in code. It reads the cached user info once, at construction, and shows
 * the name above a formatted identity number line.
 */
package com.module.open_module.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.http.DataLoader;
import com.zc.bhys.R;

import org.json.JSONObject;

/**
 * 入学服务页头部：当前登录学生的姓名和身份证号
 */
public class EnrolHeadView extends LinearLayout {

    public EnrolHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 15 dp in pixels; at density 3.0 this is 45 px.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView tvName = new TextView(context);
        tvName.setTextSize(18);
        tvName.setTextColor(Color.parseColor("#333333"));
        TextView tvNumber = new TextView(context);
        tvNumber.setTextColor(Color.parseColor("#666666"));
        JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
        // With no user info, both text views are still added but left empty.
        if (userInfo != null) {
            tvName.setText(userInfo.optString("xm"));
            tvNumber.setText(String.format(context.getString(R.string.enrol_enroll_number), userInfo.optString("sfzh")));
        }
        addView(tvName);
        addView(tvNumber);
    }
}
