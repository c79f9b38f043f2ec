/*
 * Signs in on the stock seed data, opens the information report from the step list, fills its
 * fields and drives its picker dialogs. pick relies on the dialog layout: the root's second child
 * holds one ListView per column, and the third child of its first child is the confirm button.
 * fillRequired sets the required text fields and the native place, so each validation test then
 * changes one field and submits to read the next toast. The tests cover a full submission with a
 * photo and a later edit, each validation message in the order the screen checks them, and a man
 * of eighteen who must add the photo.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The information report opened from the step list's HS_001 row. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersInformationReportActivityTest {

    /**
     * Replaced per test by setUp, and reassigned where a test reopens the screen.
     */
    private NewcomersInformationReportActivity screen;

    @Before
    public void setUp() throws Exception {
        // Started without edited data, so the signed-in account's seeded details fill the form.
        Campus.start();
        Campus.signIn("2026001");
        screen = StepList.open(NewcomersInformationReportActivity.class, "信息填报");
    }

    private void set(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Used for both text views and edit texts, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void submit() {
        // Settling after the click lets the submit request finish before the toast is read.
        screen.findViewById(R.id.btn_submit).performClick();
        Campus.settle();
    }

    /** Taps the given entry in each column of the picker dialog, then its confirm button. */
    private void pick(String... entries) {
        // The latest dialog is the picker opened by the caller's preceding click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The root is the first child of the dialog's content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < entries.length; i++) {
            // The i-th entry is picked in the i-th column, so entries are given in column order.
            StepList.pick((ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(i), entries[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    /**
     * Fills every field the first validation checks, leaving later checks to decide each toast.
     */
    private void fillRequired() {
        set(R.id.et_personal_qq, "123456789");
        set(R.id.et_personal_address, "湖北省武汉市洪山区1号");
        set(R.id.et_parent1_xm, "张国强");
        set(R.id.et_parent1_id, "110105197807063032");
        set(R.id.et_parent1_tel, "13700000001");
        // The native place picker has three columns: region, city and county.
        screen.findViewById(R.id.personal_jg).performClick();
        pick("西藏自治区", "林芝市", "墨脱县");
    }

    @Test
    public void fillsPicksPhotoAndSubmits() throws Exception {
        // Name and phone are prefilled from the signed-in account.
        assertEquals("张晓明", text(R.id.tv_personal_xm));
        assertEquals("13800000001", text(R.id.et_personal_tel));
        fillRequired();
        assertEquals("西藏自治区-林芝市-墨脱县", text(R.id.tv_personal_jg));
        screen.findViewById(R.id.personal_mz).performClick();
        pick("回族");
        assertEquals("回族", text(R.id.tv_personal_mz));

        screen.findViewById(R.id.select_photo_id).performClick();
        // Tapping the photo button starts an activity for a result; its intent is answered below.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png");
        // The image is written to the cache directory and returned as a file URI.
        Files.write(image.toPath(), StepList.PNG);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The photo view appears once the picked image is accepted.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_view).getVisibility());

        submit();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After a successful submit, the buttons are hidden and the edit view is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.button_module).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_publish).getVisibility());

        // Reopened from the step list: the saved values, read-only.
        screen = StepList.open(NewcomersInformationReportActivity.class, "信息填报");
        // The saved values reload from the server.
        assertEquals("西藏自治区-林芝市-墨脱县", text(R.id.tv_personal_jg));
        assertEquals("回族", text(R.id.tv_personal_mz));
        assertEquals("13700000001", text(R.id.et_parent1_tel));
        assertEquals(View.GONE, screen.findViewById(R.id.button_module).getVisibility());
        // The edit view reveals the submit buttons again.
        screen.findViewById(R.id.textview_publish).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_module).getVisibility());
        // Edited and sent again: the stored military-notice photo still counts.
        screen.findViewById(R.id.personal_mz).performClick();
        pick("汉族");
        // Resubmitting without picking a new photo still succeeds.
        submit();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachValidationToast() {
        // Submitting the empty form gives the required-fields toast.
        submit();
        assertEquals("请完善必填信息", ShadowToast.getTextOfLatestToast());
        fillRequired();
        set(R.id.et_personal_tel, "1380000000");
        // A ten-digit phone number fails the phone check.
        submit();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        set(R.id.et_personal_tel, "13800000001");
        set(R.id.et_parent1_id, "11010519780706");
        // A fourteen-character parent ID fails, since 15 or 18 characters are allowed.
        submit();
        assertEquals("家长1身份证号应为15位或18位", ShadowToast.getTextOfLatestToast());
        set(R.id.et_parent1_id, "110105197807063032");
        set(R.id.et_parent2_tel, "13700000001");
        // The same phone for both parents is refused.
        submit();
        assertEquals("两位家长的手机号不能相同", ShadowToast.getTextOfLatestToast());
        // A man over 18 must add the military registration photo.
        set(R.id.et_parent2_tel, "13700000002");
        // With every other check passing, the seeded account still needs the military registration
        // photo.
        submit();
        assertEquals("请上传兵役登记截图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manOfEighteenMustAddPhoto() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), StandardCharsets.UTF_8));
        // The birth date is 18 years and 6 months before today, formatted yyyyMMdd, so the age is
        // 18 on whatever day the test runs.
        String born = LocalDate.now().minusYears(18).minusMonths(6).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The ID is a six-character region prefix, the eight-digit birth date and four trailing
        // characters, eighteen in all.
        data.getJSONArray("accounts").getJSONObject(0).getJSONObject("user").put("sfzh", "110101" + born + "4513");
        Campus.start(data.toString());
        Campus.signIn("2026001");
        screen = StepList.open(NewcomersInformationReportActivity.class, "信息填报");
        fillRequired();
        // Submitting with no photo must hit the photo check.
        submit();
        assertEquals("请上传兵役登记截图", ShadowToast.getTextOfLatestToast());
    }
}
