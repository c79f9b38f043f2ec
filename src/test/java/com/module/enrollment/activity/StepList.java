package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.picker.pickerview.listener.IPickerViewData;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.robolectric.Robolectric;

import java.util.Base64;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: opens a step's screen from the step list as a student does, and picks in the list pickers. */
final class StepList {

    /** A 1x1 PNG, the image a student picks. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Opens the step list, taps the row of the named step and builds the screen it starts. */
    static <T extends Activity> T open(Class<T> screen, String stepName) {
        EnrolStepActivity list = Robolectric.buildActivity(EnrolStepActivity.class).setup().get();
        Campus.settle();
        row(list, stepName).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        Campus.settle();
        return opened;
    }

    /** The step list's row titled stepName. */
    static View row(EnrolStepActivity list, String stepName) {
        for (int section : new int[]{R.id.layout_live_step, R.id.layout_other_step}) {
            ViewGroup rows = list.content_vi.findViewById(section);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (stepName.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                    return rows.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no step " + stepName);
    }

    /** Taps the entry with this text in a picker's list. */
    static void pick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (text.equals(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item))) {
                list.performItemClick(null, i, i);
                Campus.settle();
                return;
            }
        }
        fail("no entry " + text);
    }
}
