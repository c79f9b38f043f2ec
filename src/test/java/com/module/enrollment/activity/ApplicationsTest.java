/*
 * Drives the enrollment application screens end to end under Robolectric. Each test goes through
 * open(), which signs a student in, opens the home, taps a self-service grid entry by its label
 * and builds the screen from the intent the home started. Forms are filled with fill or delayFill
 * and sent with submit(), which clicks the button and then the confirm view of the latest dialog.
 * Results are read from whatever fragment sits in R.id.fl_content. record() and read() go past the
 * screens to check what the server stored: the saved record's fields and the bytes behind each
 * image path.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;
import com.module.enrollment.fragment.DelayReportApplyFragment;
import com.module.enrollment.fragment.DelayReportResultFragment;
import com.module.enrollment.fragment.GreenChannelApplyFragment;
import com.module.enrollment.fragment.GreenChannelApplyResultFragment;
import com.module.enrollment.itemview.ApplySubmitDialog;
import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;
import com.zc.bhys.MainActivity;
import com.zc.bhys.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The green channel and the delayed report, opened from the home's self-service grid. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

    /**
     * Assigned by every open() call, so it always holds the server that the current test's screen
     * talks to. Only the delayed report error test uses it, stopping it so that a save fails.
     */
    private CampusServer server;

    /** Green channel: form, a photo from the album, submit (upload, save), the result; a fresh load shows the saved record. */
    @Test
    public void greenChannelApply() throws Exception {
        Activity channel = open("绿色通道", GreenChannelApplyActivity.class);
        // The same fl_content frame holds the form at first and the result fragment once a submit
        // succeeds, so content() is read again after each step instead of being kept.
        Fragment form = content(channel);
        assertTrue(form instanceof GreenChannelApplyFragment);
        // The argument order is money, phone and reason, matching the three form fields.
        fill(form, "3000", "13800000001", "家庭困难");
        // Slot 1 gets a 4×4 PNG from the album. iv_1 becomes visible only once the form has taken
        // the picked image.
        pickPhoto(channel, form, R.id.rl_add_pic1, 4);
        assertTrue(view(form, R.id.iv_1).getVisibility() == View.VISIBLE);
        submit(form, R.id.btn_submit);
        assertEquals(text(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        Fragment result = content(channel);
        assertTrue(result instanceof GreenChannelApplyResultFragment);
        assertEquals("13800000001", text(result, R.id.tv_phone));
        assertTrue(text(result, R.id.tv_money).contains("3000"));
        // The result fragment shows the photo at once, with no wait.
        assertTrue(((ImageView) view(result, R.id.iv1)).getDrawable() instanceof BitmapDrawable);

        // A second activity built from the same intent does its own load, so everything it shows
        // must come from the server's saved record and not from the first screen's state.
        Activity again = Robolectric.buildActivity(GreenChannelApplyActivity.class, channel.getIntent()).setup().get();
        Campus.settle();
        result = content(again);
        assertTrue(result instanceof GreenChannelApplyResultFragment);
        assertTrue(text(result, R.id.tv_info).contains("家庭困难"));
        assertEquals(text(R.string.wait_for_examine), text(result, R.id.btn_status));
        ImageView photo = (ImageView) view(result, R.id.iv1);
        // On the reloaded record the photo arrives later than the text, so this check waits for
        // the condition instead of asserting at once.
        Campus.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    /** Green channel checks: each missing value, the camera, a save the server refuses and the retry that uploads again; a rejected record. */
    @Test
    public void greenChannelChecksAndErrors() throws Exception {
        Activity channel = open("绿色通道", GreenChannelApplyActivity.class);
        Fragment form = content(channel);
        View submit = view(form, R.id.btn_submit);
        // Each row breaks one rule and leaves the others valid: an empty money, a 10-digit phone
        // and an empty reason. The last row is all valid but has no photo yet.
        String[][] cases = {{"", "13800000001", "原因"}, {"3000", "1380000000", "原因"}, {"3000", "13800000001", ""},
                {"3000", "13800000001", "原因"}};
        // Matched to cases by index, so both arrays must keep the same order and length.
        int[] toasts = {R.string.money_not_null, R.string.phone_num, R.string.delay_reason_not_null, R.string.upload_img_not_null};
        for (int i = 0; i < cases.length; i++) {
            fill(form, cases[i][0], cases[i][1], cases[i][2]);
            // The button is clicked directly rather than through submit(), because a failed check
            // must stop before any confirm dialog. The loop that follows checks that no
            // ApplySubmitDialog was ever shown.
            submit.performClick();
            assertEquals(text(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ApplySubmitDialog);
        }

        pickPhoto(channel, form, R.id.rl_add_pic1, 4);
        view(form, R.id.rl_add_pic2).performClick();
        // Item 1 of the chooser dialog is the camera, while pickPhoto uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(channel).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 6×6 PNG into the output Uri the form chose, then returns RESULT_OK
        // with null data. The form must therefore read the photo from its own output Uri, not from
        // the result intent.
        try (OutputStream out = channel.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(channel).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(view(form, R.id.iv_2).getVisibility() == View.VISIBLE);

        // A money of a single space gets past the form's own check, unlike the empty money above,
        // and reaches the server. The server answers with a missing-parameter toast and the form
        // stays in place.
        fill(form, " ", "13800000001", "原因");
        submit(form, R.id.btn_submit);
        assertEquals("缺少参数: money", ShadowToast.getTextOfLatestToast());
        assertTrue(content(channel) instanceof GreenChannelApplyFragment);
        // The retry succeeds. The record then holds two images whose stored bytes differ, the 4×4
        // album pick and the 6×6 camera shot, so both slots were uploaded as separate files.
        fill(form, "3000", "13800000001", "原因");
        submit(form, R.id.btn_submit);
        assertTrue(content(channel) instanceof GreenChannelApplyResultFragment);
        JSONArray images = record(1).getJSONArray("images");
        assertEquals(2, images.length());
        assertNotEquals(Arrays.toString(read(images.getJSONObject(0).getString("path"))),
                Arrays.toString(read(images.getJSONObject(1).getString("path"))));

        // the old student's record was rejected: reason shown, reapply goes back to the form
        Campus.start();
        // Starts a fresh server and signs in as the older student, whose record the rejection
        // checks expect to be the rejected one.
        Campus.signIn("2025001");
        Activity rejected = Robolectric.buildActivity(GreenChannelApplyActivity.class, channel.getIntent()).setup().get();
        Campus.settle();
        Fragment result = content(rejected);
        assertEquals(text(R.string.review_not_pass), text(result, R.id.btn_status));
        assertEquals("缺少家庭经济困难证明，请补充后重新申请", text(result, R.id.tv_examine_reason));
        // Reapply swaps the result for the form within the same fl_content frame.
        view(result, R.id.btn_reapply).performClick();
        Campus.settle();
        assertTrue(content(rejected) instanceof GreenChannelApplyFragment);
    }

    /** Green channel photos: slot 3 picked first and again, slot 1 picked then cropped, a crop with no picture; leaving while it sends. */
    @Test
    public void greenChannelPhotoSlots() throws Exception {
        Activity channel = open("绿色通道", GreenChannelApplyActivity.class);
        Fragment form = content(channel);
        pickPhoto(channel, form, R.id.rl_add_pic3, 4);
        // Picking slot 3 a second time, now with a 5×5 PNG, must replace its 4×4 picture rather
        // than add another one.
        pickPhoto(channel, form, R.id.rl_add_pic3, 5);
        pickPhoto(channel, form, R.id.rl_add_pic1, 6);
        // The result under request code 10014 carries a 7×7 bitmap in "data". The next result has
        // no "data" bitmap and must leave the pictures as they are.
        form.onActivityResult(10014, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888)));
        form.onActivityResult(10014, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        fill(form, "3000", "13800000001", "原因");
        view(form, R.id.btn_submit).performClick();
        // Confirms without settling, then removes the form before Campus.settle(). The upload and
        // the save therefore finish with the fragment already gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_apply_submit_confirm).performClick();
        ((FragmentActivity) channel).getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        Campus.settle();
        JSONArray images = record(1).getJSONArray("images");
        // Only two images are stored, the 5-wide one first and the 7-wide one second. The replaced
        // 4×4 and 6×6 pictures were never sent.
        assertEquals(2, images.length());
        assertEquals(5, ImageIO.read(new URL(images.getJSONObject(0).getString("path"))).getWidth());
        assertEquals(7, ImageIO.read(new URL(images.getJSONObject(1).getString("path"))).getWidth());
    }

    /** Green channel left while loading, then recreated (e.g. turned): its saved state holds no photo, and it shows one page. */
    @Test
    public void greenChannelRecreated() throws Exception {
        Activity first = open("绿色通道", GreenChannelApplyActivity.class);
        // A second controller on the same intent, so the first screen's state plays no part.
        ActivityController<GreenChannelApplyActivity> c = Robolectric.buildActivity(GreenChannelApplyActivity.class, first.getIntent()).setup();
        Campus.settle();
        // An empty success answer reaches the screen while it is stopped. After start and resume
        // it must still show the form.
        c.pause().stop().get().taskFinished(TaskType.TaskOrMethod_GetGreenChannel, new JSONObject(), true);   // an answer to the left screen
        c.start().resume();
        Fragment form = content(c.get());
        fill(form, "3000", "13800000001", "家庭困难");
        // A 300×300 photo is large enough that keeping its pixels in the saved state would break
        // the size bound checked below.
        pickPhoto(c.get(), form, R.id.rl_add_pic1, 300);
        submit(form, R.id.btn_submit);
        Bundle saved = new Bundle();
        Parcel parcel = Parcel.obtain();
        c.saveInstanceState(saved);
        saved.writeToParcel(parcel, 0);
        // The bound sits below the 360 000 bytes of the raw pixels, so it fails if the bitmap
        // itself goes into the Bundle.
        assertTrue(parcel.dataSize() < 200000);   // the 300×300 photo alone takes 360 000
        c.recreate();
        Campus.settle();
        // After recreation exactly one fragment exists, so the restored page was not stacked with
        // a second, freshly loaded one.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
    }

    /** Delayed report left while loading: the answer shows on return. */
    @Test
    public void delayReportLeftWhileLoading() throws Exception {
        // The activity from open() is used only for its intent. The tested screen is a separate
        // controller built on that intent.
        Intent i = open("延期报到", NewComersApplyforDetailsActivity.class).getIntent();
        ActivityController<NewComersApplyforDetailsActivity> c = Robolectric.buildActivity(NewComersApplyforDetailsActivity.class, i).setup();
        Campus.settle();
        // The delayed report screen is answered under the same TaskOrMethod_GetGreenChannel task
        // type as the green channel. An empty answer delivered while it is stopped still leads to
        // the apply form.
        c.pause().stop().get().taskFinished(TaskType.TaskOrMethod_GetGreenChannel, new JSONObject(), true);
        c.start().resume();
        assertTrue(content(c.get()) instanceof DelayReportApplyFragment);
    }

    /** Delayed report: the home asks for the record, opens the form; submit saves; a fresh load shows the saved record. */
    @Test
    public void delayReportApply() throws Exception {
        Activity delay = open("延期报到", NewComersApplyforDetailsActivity.class);
        Fragment form = content(delay);
        assertTrue(form instanceof DelayReportApplyFragment);
        // The arguments are the time, the phone and the reason, in the order delayFill takes them.
        delayFill(form, "2026-09-10", "13800000001", "住院");
        submit(form, R.id.btn_commit);
        Fragment result = content(delay);
        assertTrue(result instanceof DelayReportResultFragment);
        // tv_time shows the time exactly as it was typed.
        assertEquals("2026-09-10", text(result, R.id.tv_time));

        Activity again = Robolectric.buildActivity(NewComersApplyforDetailsActivity.class, delay.getIntent()).setup().get();
        Campus.settle();
        result = content(again);
        assertTrue(result instanceof DelayReportResultFragment);
        assertEquals("13800000001", text(result, R.id.tv_phone));
        assertTrue(text(result, R.id.tv_info).contains("住院"));
        assertEquals(text(R.string.wait_for_examine), text(result, R.id.btn_status));
    }

    /** Delayed report checks: each missing or wrong value, and a save that fails keeps the form. */
    @Test
    public void delayReportChecksAndErrors() throws Exception {
        Activity delay = open("延期报到", NewComersApplyforDetailsActivity.class);
        Fragment form = content(delay);
        // Here a single space counts as empty, unlike the green channel money. The cases are a
        // blank time, a blank phone, an 11-digit phone starting with 2 and a blank reason. A
        // free-text time such as 3天 is accepted.
        String[][] cases = {{" ", "13800000001", "住院"}, {"3天", " ", "住院"}, {"3天", "23800000001", "住院"},
                {"3天", "13800000001", " "}};
        int[] toasts = {R.string.delay_time_not_null, R.string.phone_can_not_null, R.string.please_input_corrent_phone,
                R.string.delay_reason_can_not_null};
        for (int i = 0; i < cases.length; i++) {
            delayFill(form, cases[i][0], cases[i][1], cases[i][2]);
            view(form, R.id.btn_commit).performClick();
            assertEquals(text(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        delayFill(form, "3天", "13800000001", "住院");
        // Stops the server that open() started, so the following save cannot succeed and the form
        // must stay.
        server.stop();
        submit(form, R.id.btn_commit);
        assertNotEquals(text(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(content(delay) instanceof DelayReportApplyFragment);
    }

    // ---------------------------------------------------------------- steps

    /** Signs the new student in, opens the home and taps the self-service entry with that name. */
    private Activity open(String name, Class<? extends Activity> screen) throws Exception {
        // Each call starts a new server and replaces the field, so a test that opens twice talks
        // only to the second server.
        server = Campus.start();
        Campus.signIn("2026001");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Campus.settle();
        RecyclerView grid = home.findViewById(R.id.rv_self_service);
        View entry = null;
        // Scans only the grid children that currently exist. If several match the name, the last
        // one wins, because the loop does not stop at the first.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            grid.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                entry = grid.getChildAt(i);
            }
        }
        // getX and getY are relative to the grid, so x and y are the entry's centre in the grid's
        // own coordinates. The tap is sent as a DOWN and an UP 50 ms apart, dispatched to the grid
        // itself.
        float x = entry.getX() + entry.getWidth() / 2f, y = entry.getY() + entry.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Campus.settle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The home must start exactly the expected screen. Its intent is then reused so the screen
        // is built with the extras the home supplied.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        Campus.settle();
        return activity;
    }

    /** Taps the photo slot, chooses the album, and answers with a content link (no file path) to a PNG of the given size. */
    private static void pickPhoto(Activity activity, Fragment form, int slot, int size) throws Exception {
        // Storage is marked mounted before the slot is tapped, so every pick runs with the same
        // storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view(form, slot).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相册", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Named by size, so picks of different sizes write different files in the app's cache
        // directory, while two picks of one size reuse the same file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + size + ".png");
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
        // A content Uri from the app's FileProvider authority, so the form has to open the picture
        // through the content resolver.
        Uri link = FileProvider.getUriForFile(activity, "com.zc.bhys.root_file_provider", png);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(link));
    }

    /**
     * For input that passes the form's checks only: it expects the click to have opened a dialog
     * that holds tv_apply_submit_confirm, and it settles after confirming.
     */
    private static void submit(Fragment form, int button) {
        view(form, button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_apply_submit_confirm).performClick();
        Campus.settle();
    }

    /**
     * Sets the green channel form's three fields. An empty string clears a field.
     */
    private static void fill(Fragment form, String money, String phone, String reason) {
        ((EditText) view(form, R.id.et_apply_slow_cross_money)).setText(money);
        ((EditText) view(form, R.id.et_contact_phone)).setText(phone);
        ((EditText) view(form, R.id.et_delay_reason)).setText(reason);
    }

    /**
     * The delayed report form's time, phone and reason fields, which are different views from the
     * green channel form.
     */
    private static void delayFill(Fragment form, String time, String phone, String reason) {
        ((EditText) view(form, R.id.et_delay_time)).setText(time);
        ((EditText) view(form, R.id.et_phone)).setText(phone);
        ((EditText) view(form, R.id.et_info)).setText(reason);
    }

    /** The signed-in user's record of that type on the server. */
    private static JSONObject record(int type) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final local.
        Object[] answer = new Object[1];
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel, params, new TaskListener() {
            @Override
            public void taskStarted(TaskType type) {
            }

            @Override
            public void taskFinished(TaskType type, Object result, boolean isSuccess) {
                answer[0] = result;
            }
        });
        // Waits until any answer arrives. The record is the answer's "item" object, or null if
        // there is none.
        Campus.waitFor(() -> answer[0] != null);
        return ((JSONObject) answer[0]).optJSONObject("item");
    }

    /**
     * Reads the whole body of the stored file, used to compare two uploads byte by byte.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static View view(Fragment fragment, int id) {
        // Needs the fragment's view to exist, so it only works on a fragment that is currently
        // shown.
        return fragment.getView().findViewById(id);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static String text(int id) {
        // Resolves a string resource through the application, for comparing it with toasts and
        // labels.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
