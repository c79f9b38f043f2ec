/*
 * A Dialog whose look comes from the theme passed in, and whose content is any view handed to
 * setView.
 */
package com.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 透明背景对话框，内容由 setView 传入
 */
public class BaseTransparentDialog extends Dialog {

    public BaseTransparentDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setView(View view) {
        setContentView(view);
    }
}
