/*
 * Callbacks DialogUtils.show runs when its positive or negative button is tapped.
 */
package com.common.interfaces;

/**
 * 对话框按钮回调
 */
public interface OnDialogClickListener {
    void confirm();

    void cancel();
}
