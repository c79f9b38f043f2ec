/*
 * Wraps every subclass screen in a shared layout with a navigation bar on top. onCreate inflates
 * that layout and installs it through super.setContentView; the overridden setContentView methods
 * then put the subclass layout into the content area below the bar. It also gives a loading
 * dialog, a sign-in check and a TaskListener whose taskFinished closes the dialog, so a task
 * started with the activity as listener hides the dialog when it ends.
 */
package com.common.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.zc.bhys.R;

/**
 * 带导航栏的基类：子类 setContentView 的内容放在导航栏下面的内容区
 */
public class NavbarActivity extends FragmentActivity implements TaskListener {

    protected Context context;
    /** 根布局（导航栏 + 内容区） */
    protected ViewGroup mMainLayout;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private View mNavibar;
    private TextView mTitleView;
    private ViewGroup mContentLayout;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Inflated without a parent because it becomes the window's whole content at the end of
        // onCreate.
        mMainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.common_navbar_activity, null);
        mNavibar = mMainLayout.findViewById(R.id.common_navbar);
        mTitleView = mMainLayout.findViewById(R.id.common_navbar_title);
        mContentLayout = mMainLayout.findViewById(R.id.common_navbar_content);
        // The back button goes through onBackClick so subclasses can change it; the close icon
        // always finishes the activity.
        mMainLayout.findViewById(R.id.common_navbar_back).setOnClickListener(v -> onBackClick(v));
        mMainLayout.findViewById(R.id.ico_webclose).setOnClickListener(v -> finish());
        // Must call super: the override below would place the root inside its own content area.
        super.setContentView(mMainLayout);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call replaces earlier content; subclasses must call super.onCreate first, since
        // mContentLayout is only set there.
        mContentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void titleText(String title) {
        mTitleView.setText(title);
    }

    public void titleText(int resId) {
        mTitleView.setText(resId);
    }

    // Activity.setTitle 的标题也显示在导航栏（主题没有系统标题栏）
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
    }

    public View getNavibar() {
        return mNavibar;
    }

    public void onBackClick(View v) {
        finish();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 已登录返回true；未登录时打开登录页并返回false */
    public boolean logined() {
        if (DataLoader.getInstance().isLogin()) {
            return true;
        }
        UIHelper.presentLoginActivity(this);
        return false;
    }

    /** 显示加载框，已显示时不重复显示 */
    public void showDialogCustom(int id) {
        // Also skipped while the activity is finishing, when a new dialog window could no longer
        // be shown.
        if (isFinishing() || (mLoadingDialog != null && mLoadingDialog.isShowing())) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.common_loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mLoadingDialog = dialog;
    }

    /** 关闭加载框，可在任意线程、重复调用 */
    public void removeDialogCustom() {
        // runOnUiThread runs at once on the main thread and posts otherwise, so the dismiss and
        // the field reset always happen on the main thread.
        runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        });
    }

    @Override
    public void taskStarted(TaskType type) {
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        // Every finished task closes the dialog, success or not; subclasses overriding this need
        // super.taskFinished to keep that.
        removeDialogCustom();
    }
}
