// Stand-in for a piece of a picker library (com.picker.pickerview, an Android-PickerView-style API), not served
// by Maven Central in the form the app calls. Own code, written from the callers.
package com.picker.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.picker.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/** 底部对话框：日期（限定在 setRangDate 的范围内），setType 要时/分时再加时间，确定时回调选中的时间 */
public class TimePickerView {
    private final Dialog dialog;

    public TimePickerView(TimePickerBuilder b) {
        final boolean[] type = b.type;
        LinearLayout body = new LinearLayout(b.context);
        body.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(b.context);
        if (b.startDate != null) datePicker.setMinDate(b.startDate.getTimeInMillis());
        if (b.endDate != null) datePicker.setMaxDate(b.endDate.getTimeInMillis());
        Calendar start = b.date != null ? b.date : Calendar.getInstance();
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(b.context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        // Any date flag shows the whole date picker; Android-PickerView shows one wheel per flag.
        if (type[0] || type[1] || type[2]) body.addView(datePicker);
        if (type[3] || type[4]) body.addView(timePicker);
        dialog = OptionsPickerView.dialog(b.context, b.title, Color.BLUE, Color.BLUE, body, v -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            // Seconds are always 0 and the seconds flag is unread; Android-PickerView shows a
            // seconds wheel for it.
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    type[3] ? timePicker.getHour() : 0, type[4] ? timePicker.getMinute() : 0);
            b.listener.onTimeSelect(picked.getTime(), v);
        });
    }

    public void show() {
        dialog.show();
    }
}
