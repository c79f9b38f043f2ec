/*
 * Builds a one-button dialog styled with common_dialog. The Builder collects the message text, a
 * click listener and a content view supplied by the caller. create writes the text into that
 * view's tv_content, attaches the listener to tv_confirm and installs the view in a new dialog,
 * which getDialog returns afterwards.
 */
package com.module.user_module.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.bhys.R;

/**
 * 通用提示对话框；内容视图（dialog_confirm）里 tv_content 显示内容，tv_confirm 为按钮
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public static class Builder {
        private Context context;
        private String content;
        private View.OnClickListener btnListener;
        private View contentView;
        private CommonDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setBtn(View.OnClickListener listener) {
            this.btnListener = listener;
            return this;
        }

        /**
         * Must be set before create is called, because create looks up tv_content and tv_confirm
         * inside this view.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Returns null until create has run; after that it returns the dialog from the latest
         * create call.
         */
        public CommonDialog getDialog() {
            return dialog;
        }

        /**
         * Each call makes a new dialog and replaces the one stored in the builder. The listener is
         * only attached, so the dialog closes on a tap only if the listener dismisses it.
         */
        public CommonDialog create() {
            dialog = new CommonDialog(context);
            ((TextView) contentView.findViewById(R.id.tv_content)).setText(content);
            contentView.findViewById(R.id.tv_confirm).setOnClickListener(btnListener);
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
