/*
 * Runs the start path against a fresh server before each test. The launcher must first start the
 * sign-in screen. A wrong password must show the server's message and keep that screen open, while
 * the right password must finish it. After a pause and resume, the launcher must show the
 * signed-in user's name from the seed data.
 */
package com.zc.bhys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.stubs.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for the sign-in, a wrong password shows the server's message, then the home shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Campus.start gives each test its own server and a reset DataLoader, so no session carries
     * over between tests.
     */
    @Before
    public void setUp() throws Exception {
        Campus.start();
    }

    @Test
    public void signInThenHome() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        // The form's children by position: 0 account, 1 password, 2 button, 3 the message text.
        ViewGroup fields = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("2026001");
        ((EditText) fields.getChildAt(1)).setText("wrong");
        Button button = (Button) fields.getChildAt(2);
        button.performClick();
        Campus.settle();
        // The message comes from the server's answer, read only after settle has waited for the
        // request.
        assertEquals("账号或密码错误", ((TextView) fields.getChildAt(3)).getText().toString());
        assertTrue(!signIn.isFinishing());

        ((EditText) fields.getChildAt(1)).setText("123456");
        button.performClick();
        Campus.settle();
        // The message text is the assertion message, so a failed sign-in shows what the server
        // answered.
        assertTrue(((TextView) fields.getChildAt(3)).getText().toString(), signIn.isFinishing());

        // The launcher only shows home on its next resume, after the stored session exists.
        launcher.pause().resume();
        Campus.settle();
        View home = launcher.get().findViewById(R.id.tv_name);
        assertEquals("张晓明", ((TextView) home).getText().toString());
    }
}
