/*
 * Labeled single-field input row. XML attributes give the title and whether the divider line
 * shows, the layout is inflated into the view itself, and setContent and getContent write and read
 * the text field.
 */
package com.module.scholarship_module.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

public class CommonInputItem extends LinearLayout {

    private String mTitle;
    private boolean mShowLine;
    private EditText editText;

    public CommonInputItem(Context context) {
        this(context, null);
    }

    public CommonInputItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonInputItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initView, which uses mTitle and mShowLine; without an
        // itemShowLine attribute the line shows by default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonInputItem, defStyleAttr, 0);
        mTitle = typedArray.getString(R.styleable.CommonInputItem_itemTitle);
        mShowLine = typedArray.getBoolean(R.styleable.CommonInputItem_itemShowLine, true);
        // Recycling hands the TypedArray back for reuse, so it is not read after this line.
        typedArray.recycle();
        initView(context);
    }

    public void setContent(String content) {
        editText.setText(content);
    }

    /**
     * Trims surrounding whitespace, so blank input returns an empty string.
     */
    public String getContent() {
        return editText.getText().toString().trim();
    }

    private void initView(Context context) {
        View inflate = View.inflate(context, com.zc.bhys.R.layout.view_common_input, this);
        TextView tvTitle = inflate.findViewById(com.zc.bhys.R.id.tv_title);
        View line = inflate.findViewById(com.zc.bhys.R.id.view_line);
        tvTitle.setText(mTitle);
        line.setVisibility(mShowLine ? View.VISIBLE : View.GONE);
        editText = inflate.findViewById(com.zc.bhys.R.id.et_content);
    }
}
