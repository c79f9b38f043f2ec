/*
 * Tests the enrollment step list, opened from the home's buttons with helpers borrowed from
 * EnrolFragmentTest. Rows are addressed by index within the two sections. tap() clicks a row and
 * returns the for-result start it caused, or null if there was none. The tests check labels and
 * statuses for various server data, locked and closed steps, the extras each step screen gets, the
 * bar code, reloading on resume and after a pulled refresh, and the finished-enrollment state.
 */
package com.module.enrollment.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.MainActivity;
import com.zc.bhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.module.enrollment.fragment.EnrolFragmentTest.data;
import static com.module.enrollment.fragment.EnrolFragmentTest.dialogText;
import static com.module.enrollment.fragment.EnrolFragmentTest.home;
import static com.module.enrollment.fragment.EnrolFragmentTest.opens;
import static com.module.enrollment.fragment.EnrolFragmentTest.save;
import static com.module.enrollment.fragment.EnrolFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The step list, opened from the home, against the campus server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnrolStepActivityTest {

    /**
     * The two section layouts whose children are the step rows, one for the live steps and one for
     * the others.
     */
    private static final int AHEAD = R.id.layout_live_step, OTHER = R.id.layout_other_step;

    /** The step list as the home's button or label opens it. */
    private static ActivityController<EnrolStepActivity> fromHome(MainActivity home, int button) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The same start also shows in the plain started-activity queue. Popping it there keeps
        // later checks from seeing this intent.
        shadowOf(home).getNextStartedActivity();
        ActivityController<EnrolStepActivity> steps = Robolectric.buildActivity(EnrolStepActivity.class, intent);
        steps.setup();
        Campus.settle();
        return steps;
    }

    private static View row(EnrolStepActivity a, int section, int i) {
        return ((LinearLayout) a.findViewById(section)).getChildAt(i);
    }

    /** Taps a row; answers the screen it started, if any. */
    private static IntentForResult tap(EnrolStepActivity a, int section, int i) {
        // Settles before reading, so starts that happen after a load are caught too.
        row(a, section, i).performClick();
        Campus.settle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void stepListFromHome() throws Exception {
        Campus.start();
        ActivityController<EnrolStepActivity> steps = fromHome(home("2026001").get(), R.id.group_transact);
        EnrolStepActivity a = steps.get();
        // The expected string holds one value per id, joined by "|".
        assertEquals("张晓明|所属院系：信息工程学院|下一步：信息填报|事务提前办理|现场办理", text(a, R.id.tv_information_first,
                R.id.tv_information_fourth, R.id.tv_information_left, R.id.step_title_one, R.id.step_title_two));
        assertEquals(a.getColor(R.color.color_main_tone), ((TextView) a.findViewById(R.id.tv_information_left)).getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.my_bar_code).getVisibility());
        assertEquals("院系报到", text(row(a, AHEAD, 9), R.id.tv_title));
        assertEquals("入住寝室|待开启", text(row(a, OTHER, 0), R.id.tv_title, R.id.item_stutas));

        // A step whose predecessor is not done starts nothing and names that predecessor in a
        // toast.
        assertNull(tap(a, AHEAD, 3));
        assertEquals("请先完成：信息填报", ShadowToast.getTextOfLatestToast());
        // A row that is not open yet shows a dialog instead of a screen.
        assertNull(tap(a, OTHER, 0));
        assertEquals("该功能暂未开放", dialogText(R.id.tv_content));
        IntentForResult report = tap(a, AHEAD, 0);
        assertEquals(12010, report.requestCode);
        opens(report.intent, "NewcomersInformationReportActivity id=1001 code=HS_001 completeStatus=0"
                + " intro=<p>请如实填写个人及家庭信息。</p>");

        // a step saved on its screen shows as finished on return
        save("1006", "DGCS_001", "{\"dealStatus\":1}");
        // Pausing and resuming makes the list reload, so the step saved on the server shows as
        // done.
        steps.pause().resume();
        Campus.settle();
        assertEquals("未完成|已完成", text(row(a, AHEAD, 4), R.id.item_stutas) + "|"
                + text(row(a, AHEAD, 5), R.id.item_stutas));
    }

    @Test
    public void statusesSectionsBarCodeAndDormMess() throws Exception {
        CampusServer server = Campus.start(data("HS_001", "{isOpen:true,completeStatus:1}",
                "SHTH_001", "{isOpen:true,isReport:1,completeStatus:1}", "ZDY_008", "{completeStatus:1}",
                "GD_004", "{isOpen:true}", "DGCS_004", "{isOpen:true,isReport:1,completeStatus:2}",
                "ZDY_014", "{completeStatus:1}"));
        ActivityController<EnrolStepActivity> steps = fromHome(home("2026001").get(), R.id.group_transact);
        EnrolStepActivity a = steps.get();
        // live rows (done, waiting) among closed ones; arrow on the first undone closed one
        String[] ahead = {"照片采集|已完成", "学费缴纳|已完成", "入学教育|待开启", "户籍办理|未完成"};
        for (int i = 0; i < ahead.length; i++) {
            // Even rows are read through tv_status and odd rows through item_stutas, which matches
            // the expected statuses of rows 0 to 3.
            int status = i % 2 == 0 ? R.id.tv_status : R.id.item_stutas;
            assertEquals(ahead[i], text(row(a, AHEAD, i), R.id.tv_title, status));
        }
        // The arrow is hidden on the finished row 1 and shown on row 3, the first undone step that
        // is not open.
        assertEquals(View.GONE, row(a, AHEAD, 1).findViewById(R.id.left_jiantou).getVisibility());
        assertEquals(View.VISIBLE, row(a, AHEAD, 3).findViewById(R.id.left_jiantou).getVisibility());
        assertEquals("信息填报|已完成", text(row(a, OTHER, 0), R.id.tv_title, R.id.item_stutas));

        // the next step is open: the bar code shows
        ImageView code = a.findViewById(R.id.image_code);
        // The tag holds the bar code URL, built from the server's address and the signed-in
        // student's number.
        assertEquals(server.url() + "/files/barcode-2026001.png", code.getTag());
        Campus.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);

        // the next step opens with its extras
        opens(tap(a, OTHER, 1).intent,
                "NewcomersDormitorySelectActivity id=1004 code=GD_004 title=选择宿舍 completeStatus=0");
        for (int reload = 0; reload < 2; reload++) { // the first GD_004 step, kept once
            // The same extras must come out after each of the two reloads, so the dorm step is not
            // added twice.
            opens(tap(a, OTHER, 2).intent, "NewcomersDormitoryCheckInActivity title=宿舍入住 dormMess=[1004, GD_004]");
            steps.pause().resume();
            Campus.settle();
        }
    }

    /** The next step was closed and is open once the one before it is saved: the bar code comes back on return. */
    @Test
    public void barCodeShowsOnceTheNextStepOpens() throws Exception {
        String done = "{completeStatus:1}";
        Campus.start(data("HS_001", done, "SHTH_001", done, "ZDY_008", done, "GD_004", done, "DGCS_004", done,
                "DGCS_001", done, "DGCS_002", done, "ZDY_016", done));
        ActivityController<EnrolStepActivity> steps = fromHome(home("2026001").get(), R.id.group_transact);
        EnrolStepActivity a = steps.get();
        assertEquals(View.GONE, a.findViewById(R.id.my_bar_code).getVisibility());
        // Saving DGCS_005 opens the next step. After the reload the label names it and the bar
        // code appears.
        save("1008", "DGCS_005", "{\"recieveStatus\":1}");
        steps.pause().resume();
        Campus.settle();
        assertEquals("下一步：院系报到", text(a, R.id.tv_information_left));
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_bar_code).getVisibility());
    }

    /** The first load fails: pulling down loads the list again. */
    @Test
    public void pullAfterAFailedLoad() throws Exception {
        CampusServer server = Campus.start();
        Campus.signIn("2026001");
        // The server is stopped before the screen is built, so its first load fails. A new server
        // is then started and signed into before the pull.
        server.stop();
        EnrolStepActivity a = Robolectric.buildActivity(EnrolStepActivity.class).setup().get();
        Campus.settle();
        Campus.start();
        Campus.signIn("2026001");
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN has the value 0, so the touch goes down at y 0 and then moves and lifts
            // at y 400, a downward drag on the list.
            a.pullToRefreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == 0 ? 0 : 400, 0));
        }
        Campus.settle();
        assertEquals("下一步：信息填报", text(a, R.id.tv_information_left));
    }

    @Test
    public void finishedEnrolmentReopensEachStepScreen() throws Exception {
        // "*" marks every step as done.
        Campus.start(data("*", "{completeStatus:1}"));
        MainActivity home = home("2026001").get();
        assertEquals(View.GONE, home.findViewById(R.id.group_transact).getVisibility());
        assertEquals("报到已完成", text(home, R.id.tv_next_or_finish));
        // The home hides group_transact when enrollment is finished, so the list is opened through
        // tv_next_or_finish.
        EnrolStepActivity a = fromHome(home, R.id.tv_next_or_finish).get();
        assertEquals("报到已完成", text(a, R.id.tv_information_left));
        String[] screens = ("NewcomersInformationReportActivity PhotoCollectionActivity NewcomersFinancePayActivity "
                + "NewcomersDormitorySelectActivity EntranceEducationActivity AccountHandleActivity "
                + "FileManagementActivity "
                + "PhoneCardActivationActivity PurchaseGoodsActivity NewcomersInformBookActivity "
                + "NewcomersDormitoryCheckInActivity").split(" ");
        for (int i = 0; i < screens.length; i++) {
            // Eleven screens: indexes 0 to 9 map to rows 0 to 9 of the live section, and index 10
            // maps to row 0 of the other section, since 10 % 10 is 0. Each finished row still
            // opens its screen.
            row(a, i < 10 ? AHEAD : OTHER, i % 10).performClick();
            opens(shadowOf(a).getNextStartedActivity(), screens[i]);
        }
    }
}
