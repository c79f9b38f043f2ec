/*
 * Gives the enrolment form screens a shared frame: a web view, an edit button in the nav bar, a
 * confirm dialog before saving, and error handling for task answers. Subclasses build their
 * content in setupView and save in startSaveDataTask. initViews must run before changeEditUI,
 * since it finds the edit button.
 */
package com.module.enrollment.activity;

import android.view.View;
import android.widget.TextView;

import com.common.base.NavbarActivity;
import com.common.http.TaskType;
import com.common.util.ToastUtils;
import com.common.view.CustomWebView;
import com.common.widget.BaseTransparentDialog;
import com.umeng.R;

import org.json.JSONObject;

public abstract class EnrollManageActivity extends NavbarActivity implements View.OnClickListener {
    protected TextView eidt_tv;
    protected CustomWebView mWebView;
    protected JSONObject resultData;

    protected Boolean eidtModel = false;
    protected Boolean httperror = false;

    protected void initViews() {
        mWebView = (CustomWebView) findViewById(R.id.webView);

        // The edit button sits in the nav bar, not in the content layout. It starts hidden, and
        // this class is its click listener, with an empty onClick that subclasses fill in.
        eidt_tv = (TextView) mMainLayout.findViewById(com.zc.bhys.R.id.textview_publish);
        eidt_tv.setVisibility(View.GONE);
        eidt_tv.setText(com.zc.bhys.R.string.enrol_information_report_edit);
        eidt_tv.setOnClickListener(this);
    }

    /**
     * Each call flips edit mode. The edit button shows only outside edit mode, then the subclass
     * redraws through setupView.
     */
    protected void changeEditUI() {
        eidtModel = !eidtModel;
        eidt_tv.setVisibility(eidtModel ? View.GONE : View.VISIBLE);

        setupView();
    }

    /**
     * Saving starts only from the yes button, after the dialog closes. A tap outside cannot close
     * it, so the user has to choose yes or no.
     */
    protected void showConfirmDialog(int resId) {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, com.zc.bhys.R.style.common_dialog);
        View view = View.inflate(context, com.zc.bhys.R.layout.dialog_comfirm_donation, null);
        ((TextView) view.findViewById(com.zc.bhys.R.id.tv_tips_content)).setText(resId);
        view.findViewById(com.zc.bhys.R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
                startSaveDataTask();
            }
        });
        view.findViewById(com.zc.bhys.R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
            }
        });
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(view);
        confirmdialog.show();
    }

    protected abstract void setupView();

    protected abstract void startSaveDataTask();

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean isSuccess) {
        super.taskFinished(taskType, object, isSuccess);
        removeDialogCustom();
        // httperror is set for a null result, an Error, an Exception or a String message, and
        // cleared for any other result, so it tells of this result alone.
        httperror = false;
        if (object == null) {
            httperror = true;
            return;
        }

        if (object instanceof Error) {
            httperror = true;
            ToastUtils.showShort(((Error) object).getMessage());
        } else if (object instanceof Exception) {
            httperror = true;
            ToastUtils.showShort(((Exception) object).getMessage());
        } else if (object instanceof String) {
            httperror = true;
            ToastUtils.showShort((String) object);
        }
    }

    @Override
    public void onClick(View view) {
    }
}
