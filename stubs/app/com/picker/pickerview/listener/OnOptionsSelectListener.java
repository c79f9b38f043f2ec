// Stand-in for a piece of a picker library (com.picker.pickerview, an Android-PickerView-style API), not served
// by Maven Central in the form the app calls. Own code, written from the callers.
package com.picker.pickerview.listener;

import android.view.View;

/** 确定时回调三级的选中位置 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
