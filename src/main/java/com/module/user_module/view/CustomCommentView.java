/*
 * A plain View with one helper, hideKeyBoard, which closes the soft keyboard for the activity
 * passed in.
 */
package com.module.user_module.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 评论输入视图；hideKeyBoard 收起软键盘
 */
public class CustomCommentView extends View {

    public CustomCommentView(Context context) {
        super(context);
    }

    public void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the window's decor view when nothing has focus, so there is still a window
        // token to hand to the input method manager.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
