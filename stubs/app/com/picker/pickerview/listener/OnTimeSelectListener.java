// Stand-in for a piece of a picker library (com.picker.pickerview, an Android-PickerView-style API), not served
// by Maven Central in the form the app calls. Own code, written from the callers.
package com.picker.pickerview.listener;

import android.view.View;

import java.util.Date;

/** 确定时回调选中的时间 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
