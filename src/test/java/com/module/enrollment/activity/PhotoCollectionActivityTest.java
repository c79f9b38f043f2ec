/*
 * Each test edits the seed so the information step is done, signs in as a given account and opens
 * the photo step from the step list. choosePhoto taps the picture, checks the request code,
 * registers a PNG stream for a content URI in the shadow content resolver, returns that URI as the
 * picker's result and settles so the upload finishes. The first account has no photo yet; the
 * second has a rejected photo with an opinion, which a new upload replaces.
 */
package com.module.enrollment.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zc.bhys.Campus;
import com.zc.bhys.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The photo collection opened from the step list's SHTH_001 row. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCollectionActivityTest {

    /**
     * Set by open; each test opens its own screen.
     */
    private PhotoCollectionActivity screen;

    /** Signs in with the information step done and opens the photo step. */
    private void open(String account) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/campus-data.json")), StandardCharsets.UTF_8));
        // Marking the information step done makes the photo step the next one open.
        data.getJSONObject("enrolment").getJSONArray("steps").getJSONObject(0).put("completeStatus", 1);
        Campus.start(data.toString());
        Campus.signIn(account);
        // Opened through the step list row, so the screen gets the list's own intent.
        screen = StepList.open(PhotoCollectionActivity.class, "照片采集");
    }

    /** Taps the picture and chooses a small image in the picker. */
    private void choosePhoto() {
        screen.findViewById(R.id.iv_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The picture tap must start the picker with request code 188.
        assertEquals(188, request.requestCode);
        Uri image = Uri.parse("content://gallery/photo/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(StepList.PNG));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Settling lets the upload request finish before the caller reads the button.
        Campus.settle();
    }

    private Button button() {
        return (Button) screen.findViewById(R.id.btn_status);
    }

    @Test
    public void uploadsPhotoForAudit() throws Exception {
        open("2026001");
        // With no photo yet, the button offers an upload.
        assertEquals("上传照片", button().getText().toString());
        choosePhoto();
        assertEquals("审核中", button().getText().toString());
        // While the photo is under audit, both the button and the picture are disabled.
        assertFalse(button().isEnabled());
        assertFalse(screen.findViewById(R.id.iv_pic).isEnabled());
    }

    @Test
    public void rejectedPhotoShowsOpinionAndUploadsAgain() throws Exception {
        open("2025001");
        TextView opinion = (TextView) screen.findViewById(R.id.tv_approval_opinion);
        assertEquals(View.VISIBLE, opinion.getVisibility());
        // The opinion comes from the rejected record and is prefixed with its label.
        assertEquals("审核意见：照片背景须为白色", opinion.getText().toString());
        // A rejected photo changes the button to re-upload.
        assertEquals("重新上传", button().getText().toString());
        choosePhoto();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("审核中", button().getText().toString());
        // After the new upload, the old opinion is hidden.
        assertEquals(View.GONE, opinion.getVisibility());
    }
}
