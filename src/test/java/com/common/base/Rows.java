/*
 * Test helpers built on Robolectric. Screens are opened through their full lifecycle setup, and
 * the activities they start are read back one at a time. Text is read by view id, and the shared
 * common_recycler_view list is laid out so that its rows can be found and clicked by adapter
 * position.
 */
package com.common.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zc.bhys.R;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Test support: screens, what they started, texts and list rows. */
public final class Rows {

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup moves the activity through create, start and resume, so its views and first data
        // load exist when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following started activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.common_recycler_view);
        // Measures and lays out the list at a fixed 1080 by 4000 size so the RecyclerView binds
        // its rows; without a layout pass, findViewHolderForAdapterPosition finds no holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    public static View row(Activity activity, int position) {
        // Only rows that fit within the laid-out height have holders. A position outside them
        // gives null, and this line then throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(Activity activity, int position) {
        row(activity, position).performClick();
    }
}
