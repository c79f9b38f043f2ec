/*
 * Checks the two rows of OpenOtherActivity after a sign-in on a fresh server. Row 0 first starts
 * an intent for the card app carrying a link. With Robolectric's activity check on, the same row
 * leads to a dialog whose positive button opens the server's download page. Row 1 only gives a
 * toast.
 */
package com.module.other_modeule;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.stubs.server.CampusServer;
import com.zc.bhys.Campus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.common.base.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The campus-card app link, or its download page when the app is missing; the mini-program without its key. */
@RunWith(RobolectricTestRunner.class)
public class OpenOtherActivityTest {

    @Test
    public void cardAppAndMiniProgram() throws Exception {
        CampusServer server = Campus.start();
        Campus.signIn("2026001");
        OpenOtherActivity other = open(OpenOtherActivity.class, null);
        click(other, 0);
        Intent card = next(other);
        assertEquals("com.example.campusapp", card.getPackage());
        String link = card.getDataString();
        // Only the start of the link is compared, so nothing after userName= is checked. The whole
        // link is the assertion message, so a failure prints it.
        assertTrue(link, link.startsWith("campusapp://card.example?idCard%3D110101200603154513%26userName%3D"));

        // With checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. That is what sends the next click down the app-missing path.
        shadowOf(other.getApplication()).checkActivities(true);
        click(other, 0);
        // Checking is off again before the dialog button is pressed, so the download-page intent
        // is recorded without needing a matching activity.
        shadowOf(other.getApplication()).checkActivities(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server listens on a port picked at start, so the expected URL is built from
        // server.url().
        assertEquals(server.url() + "/files/xiaoda.html", next(other).getDataString());

        click(other, 1);
        // The toast is read only after the looper has run what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法打开：未配置微信小程序ID，请前往管理后台配置", ShadowToast.getTextOfLatestToast());
    }
}
