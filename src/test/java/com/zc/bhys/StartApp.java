/*
 * Not an assertion test but a runner. It launches MainActivity against a fresh server and builds
 * the sign-in screen from the intent the launcher started. It fills the form from the account and
 * password system properties, defaulting to 2026001 and 123456, and presses the button. A PNG is
 * written of the sign-in screen and, when sign-in succeeds, of the home screen. Native graphics
 * mode makes Robolectric really draw, so the pictures hold pixels.
 */
package com.zc.bhys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.stubs.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the campus server stand-in on a free loopback port, the launcher opened in
 * Robolectric, a picture of each screen it shows written to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Campus.start();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        picture(signIn, "target/start-signin.png");

        // Children 0, 1 and 2 of the form are the account field, the password field and the
        // button, the same positions StartTest relies on.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(System.getProperty("account", "2026001"));
        ((EditText) form.getChildAt(1)).setText(System.getProperty("password", "123456"));
        form.getChildAt(2).performClick();
        Campus.settle();
        // A refused sign-in leaves the screen open, so no home picture is written and the run
        // still passes.
        if (signIn.isFinishing()) {
            // Pausing and resuming gives the launcher a new onResume after the sign-in, which is
            // when it shows the home screen.
            launcher.pause().resume();
            Campus.settle();
            picture(launcher.get(), "target/start-home.png");
        }
    }

    /**
     * Draws the decor view at its current size into an ARGB_8888 bitmap and writes a PNG. The path
     * is relative to the working directory, so the target folder must exist or FileOutputStream
     * throws. The quality argument does not matter for the lossless PNG format.
     */
    private static void picture(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
