/*
 * Labeled read-only row. XML attributes set the title and whether the divider shows, and the
 * content text can be set, colored and read back.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class CommonTextItem extends LinearLayout {

    private String mTitle;
    private TextView mTvContent;
    private boolean mShowLine;

    public CommonTextItem(Context context) {
        this(context, null);
    }

    public CommonTextItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before initView, which applies mTitle and mShowLine; the line stays visible unless
        // itemShowLine is false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTextItem, defStyleAttr, 0);
        mTitle = typedArray.getString(R.styleable.CommonTextItem_itemTitle);
        mShowLine = typedArray.getBoolean(R.styleable.CommonTextItem_itemShowLine, true);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, com.zc.bhys.R.layout.view_common_text, this);
        TextView textView = inflate.findViewById(com.zc.bhys.R.id.tv_title);
        mTvContent = inflate.findViewById(com.zc.bhys.R.id.tv_content);
        View line = inflate.findViewById(com.zc.bhys.R.id.view_line);
        textView.setText(mTitle);
        line.setVisibility(mShowLine ? View.VISIBLE : View.GONE);
    }

    public void setContent(String content) {
        this.mTvContent.setText(content);
    }

    /**
     * Takes a color resource id rather than a color value, and getColor resolves it.
     */
    public void setContentColor(int colorId) {
        this.mTvContent.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Returns the shown content with surrounding whitespace trimmed.
     */
    public String getContent() {
        return mTvContent.getText().toString().trim();
    }
}
