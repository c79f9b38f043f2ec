/*
 * Opens the sign-in screen on top of the given activity; NavbarActivity.logined calls it when no
 * session exists.
 */
package com.common.helper;

import android.app.Activity;
import android.content.Intent;

import com.stubs.signin.SignInActivity;

public class UIHelper {

    public static void presentLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }
}
