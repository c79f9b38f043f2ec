/*
 * Shows the activity_yiban layout inside the navbar screen, with no data loading or listeners of
 * its own.
 */
package com.module.enrollment.activity;

import android.os.Bundle;

import com.common.base.NavbarActivity;
import com.zc.bhys.R;

public class YibanActivity extends NavbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yiban);
    }
}
