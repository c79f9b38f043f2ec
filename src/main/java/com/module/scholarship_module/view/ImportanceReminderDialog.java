/*
 * Dialog with a message and a confirm button that dismisses it. setMessage only stores the text
 * and onCreate builds the view, so the message must be set before the dialog is first shown.
 */
package com.module.scholarship_module.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zc.bhys.R;

public class ImportanceReminderDialog extends Dialog {

    private String mMessage;

    public ImportanceReminderDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is dropped before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_importance_reminder);
        // Touching outside the dialog or pressing back also dismisses it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setupView();
    }

    private void setupView() {
        TextView messgaeTextView = (TextView) findViewById(R.id.message);
        TextView confirmTextView = (TextView) findViewById(R.id.tv_confirm);
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mMessage)) {
            messgaeTextView.setText(mMessage);
        }
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
