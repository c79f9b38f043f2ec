/*
 * Reusable confirmation dialog whose message and both button labels come from the constructor. The
 * layout is set right away, so the views exist before any text or listener is attached.
 */
package com.module.enrollment.itemview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.bhys.R;

/**
 * 提交确认对话框：确认回调 confirmClick 后关闭，取消只关闭
 */
public class ApplySubmitDialog extends Dialog {

    public interface ConfirmCallback {
        void confirmClick();
    }

    public ApplySubmitDialog(Context context, String content, String confirmText, String cancelText, final ConfirmCallback callback) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_apply_submit);
        ((TextView) findViewById(R.id.tv_apply_submit_content)).setText(content);
        TextView confirm = (TextView) findViewById(R.id.tv_apply_submit_confirm);
        TextView cancel = (TextView) findViewById(R.id.tv_apply_submit_cancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before dismiss, so whatever it starts begins while the dialog is still
                // showing; a null callback makes this click throw NullPointerException.
                callback.confirmClick();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
