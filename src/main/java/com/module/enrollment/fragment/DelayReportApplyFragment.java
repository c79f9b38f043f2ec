/*
 * Collects a delay time, a contact phone and an explanation for a late-report request, checks
 * them, and after the user confirms in a dialog submits them through DataLoader as a save task
 * with type 2. The submit button only opens ApplySubmitDialog. The dialog calls back confirmClick,
 * which builds the parameter map and starts the request with this fragment as listener.
 * taskFinished then gets the outcome: an error is shown as a toast, and success hands the typed
 * values and the introduction HTML to the host activity, cast to NewComersApplyforDetailsActivity.
 */
package com.module.enrollment.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.base.BaseFragment;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.common.view.CustomWebView;
import com.module.enrollment.activity.NewComersApplyforDetailsActivity;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.zc.bhys.R;

import java.util.HashMap;

/**
 * 延迟上报申请 Fragment
 */
public class DelayReportApplyFragment extends BaseFragment implements ApplySubmitDialog.ConfirmCallback {

    private View mView;
    private EditText mEtTime;//延迟时间
    private EditText mEtPhone;//联系电话
    private EditText mEtInfo;//情况说明
    /**
     * Introduction HTML from the "introduce" argument, kept so it can be passed on with the
     * submitted values after a successful save.
     */
    private String mIntroduce;
    private CustomWebView mCustomWebView;
    private Button mBtnCommit;

    /**
     * The order matters: views must be looked up before initData loads the introduction into the
     * web view and before listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_delay_report_apply, container, false);
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mEtTime = (EditText) mView.findViewById(R.id.et_delay_time);
        mEtPhone = (EditText) mView.findViewById(R.id.et_phone);
        mEtInfo = (EditText) mView.findViewById(R.id.et_info);
        mCustomWebView = (CustomWebView) mView.findViewById(com.umeng.R.id.webView);
        mBtnCommit = (Button) mView.findViewById(R.id.btn_commit);
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("introduce")) {
            mIntroduce = bundle.getString("introduce");
            // Loaded only when the argument exists; without it the web view stays empty and
            // mIntroduce stays null.
            mCustomWebView.loadUrlHtml(mActivity, mIntroduce);
        }

    }

    private void setWidgetListener() {

        // Checks run in order and stop at the first failure, so one tap shows at most one toast:
        // time, phone present, phone format via Utils.isMobileNO, then explanation. All are
        // compared after trimming.
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEtTime.getText().toString().trim())) {
                    Toast.makeText(mActivity, getString(R.string.delay_time_not_null), Toast.LENGTH_LONG).show();
                    return;
                }
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mActivity, R.string.phone_can_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(mActivity, R.string.please_input_corrent_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mEtInfo.getText().toString().trim())) {
                    Toast.makeText(mActivity, R.string.delay_reason_can_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                ApplySubmitDialog mApplySubmitDialog = new ApplySubmitDialog(mActivity, getString(R.string.whether_confirm_submit),
                        getString(R.string.confirm), getString(R.string.cancel), DelayReportApplyFragment.this);
                // Clears the dialog window's default background so only the dialog's own layout is
                // drawn.
                mApplySubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mApplySubmitDialog.show();
            }
        });
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // Both Exception and Error results end here with the loading dialog removed and the
        // message toasted; no other state is reset.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GreenChannelSave:
                removeDialogCustom();
                Toast.makeText(mActivity, R.string.submit_success, Toast.LENGTH_LONG).show();
                // The values are read again from the inputs, so they reflect what is on screen
                // when the response arrives.
                String phone = mEtPhone.getText().toString().trim();
                String info = mEtInfo.getText().toString().trim();
                String time = mEtTime.getText().toString().trim();
                ((NewComersApplyforDetailsActivity) mActivity).replaceFragment(phone, info, time, mIntroduce);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the three inputs again at confirm time and sends type 2, so getGreenChannelSaveParams
     * stores the time under "delayTime".
     */
    @Override
    public void confirmClick() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave,
                getGreenChannelSaveParams(mEtPhone.getText().toString().trim(), mEtInfo.getText().toString().trim(), 2, mEtTime.getText().toString().trim()),
                this);
    }

    /**
     * Type is sent as a string, so 2 becomes "2". Type 1 puts money_or_time under "money" and any
     * other type puts it under "delayTime", so the map holds only one of the two keys.
     */
    public HashMap<String, Object> getGreenChannelSaveParams(String phone, String info, int type, String money_or_time) {
        HashMap<String, Object> HashParams = new HashMap<String, Object>();
        HashParams.put("phone", phone);
        HashParams.put("info", info);
        HashParams.put("type", "" + type);
        if (type == 1) {
            HashParams.put("money", money_or_time);
        } else {
            HashParams.put("delayTime", money_or_time);
        }
        return HashParams;
    }
}
