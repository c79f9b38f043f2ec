/*
 * Opens the Yiban screen through Rows.open with no intent, and checks that the first text of its
 * page is the enrol_enroll_yiban string.
 */
package com.module.enrollment.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.common.base.Rows;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The Yiban screen shows its static layout. */
@RunWith(RobolectricTestRunner.class)
public class YibanActivityTest {

    @Test
    public void showsLayout() {
        YibanActivity yiban = Rows.open(YibanActivity.class, null);
        // The navbar content holds the screen's own layout as its first child, and that layout's
        // first child is the title text checked below.
        ViewGroup page = (ViewGroup) ((ViewGroup) yiban.findViewById(R.id.common_navbar_content)).getChildAt(0);
        assertEquals(yiban.getString(R.string.enrol_enroll_yiban), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
