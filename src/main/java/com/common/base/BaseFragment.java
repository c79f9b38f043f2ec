/*
 * Gives fragments a shared loading dialog and an empty TaskListener, so a fragment can pass itself
 * to DataLoader and override only the callbacks it needs. Unlike NavbarActivity, taskFinished here
 * does not close the dialog, so a fragment that shows it must call removeDialogCustom itself.
 */
package com.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.zc.bhys.R;

/**
 * Fragment基类：mActivity 在 onAttach 设置、onDetach 清空
 */
public class BaseFragment extends Fragment implements TaskListener {

    protected Activity mActivity;
    private ProgressDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /** 显示加载框，已显示时不重复显示 */
    public void showDialogCustom() {
        // Skipping when one is already showing keeps a single dialog; a second one would replace
        // the reference to the first, which could then no longer be dismissed.
        if (mActivity == null || (mLoadingDialog != null && mLoadingDialog.isShowing())) {
            return;
        }
        mLoadingDialog = new ProgressDialog(mActivity);
        mLoadingDialog.setMessage(getString(R.string.common_loading));
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    /** 关闭加载框，可重复调用 */
    public void removeDialogCustom() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when it was already dismissed, so the next showDialogCustom builds a fresh
        // dialog.
        mLoadingDialog = null;
    }

    @Override
    public void taskStarted(TaskType type) {
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
    }
}
