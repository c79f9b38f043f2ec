package com.module.enter_module;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.base.Rows;
import com.common.http.TaskType;
import com.stubs.signin.SignInActivity;
import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older enrolment home and step list, started directly. */
@RunWith(RobolectricTestRunner.class)
public class OlderEnrolCopiesTest {

    /** Signed out, the home shows its sign-in prompt, whose button opens the sign-in. */
    @Test
    public void signedOutHome() throws Exception {
        Campus.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EnrolFragment()).commitNow();
        Campus.settle();
        host.findViewById(R.id.tv_login).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** A failed load stops the pull indicator; an answer without a next step hides the bar code. */
    @Test
    public void stepListFailureAndNoNextStep() throws Exception {
        Campus.start();
        EnrolStepActivity a = Rows.open(EnrolStepActivity.class, new Intent());
        Campus.settle();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals(View.GONE, ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getVisibility());
        a.taskFinished(TaskType.TaskOrMethod_ApiEnrollist, new JSONObject("{items:[]}"), true);
        assertEquals(View.GONE, a.content_vi.findViewById(R.id.my_bar_code).getVisibility());
    }
}
