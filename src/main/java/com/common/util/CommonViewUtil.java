/*
 * Fills a NewcomersInformation card from the user object DataLoader keeps after sign-in, and does
 * nothing before sign-in.
 */
package com.common.util;

import android.app.Activity;

import com.common.http.DataLoader;
import com.module.enter_module.NewcomersInformation;
import com.zc.bhys.R;

import org.json.JSONObject;

public class CommonViewUtil {

    /**
     * 用已登录用户的资料填充新生信息卡片：姓名、身份证号、专业、所属院系，showPicture为true时显示头像
     */
    public static void setupUserInformation(Activity activity, NewcomersInformation view, boolean showPicture) {
        JSONObject user = DataLoader.getInstance().getUserInfoObj();
        if (user == null) {
            return;
        }
        // optString gives an empty string for a missing key, so the first three lines are always
        // set, possibly with empty values.
        view.setFirstText(user.optString("xm"));
        view.setSecondText(String.format(activity.getString(R.string.enrol_inform_book_number), user.optString("sfzh")));
        view.setThirdText(String.format(activity.getString(R.string.enrol_inform_specialty), user.optString("zymc")));
        if (showPicture && user.has("gktx")) {
            view.setPicture(user.optString("gktx"));
        }
        // Unlike the lines above, the college line is left untouched when the key is absent.
        if (user.has("yxmc")) {
            view.setFourthText(String.format(activity.getString(R.string.enrol_belong_college), user.optString("yxmc")));
        }
    }
}
