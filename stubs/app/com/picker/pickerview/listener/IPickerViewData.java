// Stand-in for a piece of a picker library (com.picker.pickerview, an Android-PickerView-style API), not served
// by Maven Central in the form the app calls. Own code, written from the callers.
package com.picker.pickerview.listener;

/** 选项数据实现它时，选择器显示 getPickerViewText()，否则显示 toString() */
public interface IPickerViewData {
    String getPickerViewText();
}
