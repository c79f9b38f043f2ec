/*
 * On every resume, chooses between showing the enrolment fragment and asking for sign-in;
 * mAskedLogin makes sure sign-in is requested at most once before the screen gives up.
 */
package com.zc.bhys;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.util.ToastUtils;
import com.module.enrollment.fragment.EnrolFragment;

/**
 * The launcher: signed in, it hosts the enrolment home; signed out, it asks for the sign-in first.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set just before sign-in opens. If the user comes back still signed out, the next onResume
     * finishes the activity instead of asking again.
     */
    private boolean mAskedLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up ToastUtils with the application context once, before any toast can be shown.
        ToastUtils.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DataLoader.getInstance().isLogin()) {
            // Checking the content container first keeps repeated resumes from stacking another
            // EnrolFragment on top of the existing one.
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnrolFragment()).commit();
            }
        } else if (mAskedLogin) {
            finish();
        } else {
            mAskedLogin = true;
            UIHelper.presentLoginActivity(this);
        }
    }
}
