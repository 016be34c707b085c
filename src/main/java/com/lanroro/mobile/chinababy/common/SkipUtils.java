/*
 * Static helpers that each build an explicit Intent for one screen and start it from the given
 * Context. Some helpers add extras under fixed string keys, which the target screen must read back
 * under the same names.
 */
package com.lanroro.mobile.chinababy.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanroro.mobile.chinababy.MainActivity;
import com.lanroro.mobile.chinababy.ui.LessonDetailActivity;
import com.lanroro.mobile.chinababy.ui.LessonListActivity;
import com.lanroro.mobile.chinababy.ui.LoginActivity;
import com.lanroro.mobile.chinababy.ui.PublishActivity;
import com.lanroro.mobile.chinababy.ui.SettingActivity;
import com.lanroro.mobile.chinababy.ui.UserInfoSettingActivity;
import com.lanroro.mobile.chinababy.ui.VerifyPhoneActivity;
import com.lanroro.mobile.chinababy.ui.WebContentActivity;
import com.lanroro.mobile.chinababy.ui.WebViewActivity;

public class SkipUtils {

    private final static String Tag = "SkipUtils";

    /**
     * NEW_TASK together with CLEAR_TASK removes the current task's activities, so verification
     * becomes the root and Back does not return to earlier screens.
     */
    public static void toVerifyActivity(Context context) {
        Intent verification = new Intent(context, VerifyPhoneActivity.class);
        verification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(verification);
    }

    /**
     * No task flags are set, so the caller should pass an Activity context.
     */
    public static void toLoginActivity(Context context) {
        Intent login = new Intent(context, LoginActivity.class);
        context.startActivity(login);
    }

    /**
     * Clears the task the same way as verification, so the main screen becomes the only entry.
     */
    public static void toMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void toPublishActivity(Context context) {
        Intent intent = new Intent(context, PublishActivity.class);
        context.startActivity(intent);
    }

    public static void toSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void toUserInfoSettingActivity(Context context) {
        Intent intent = new Intent(context, UserInfoSettingActivity.class);
        context.startActivity(intent);
    }

    public static void toLessonListActivity(Context context) {
        Intent intent = new Intent(context, LessonListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The URL is logged for debugging and passed under "URL", while the title flag and text go
     * under "withTitle" and "title".
     */
    public static void toWebViewActivity(Context cxt, String url, boolean withTitle, String title) {
        Log.d(Tag, "url=" + url);
        Intent intent = new Intent(cxt, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("withTitle", withTitle);
        intent.putExtra("title", title);
        cxt.startActivity(intent);
    }

    /**
     * Sends raw content under "CONTENT" rather than a URL, with the title under "title".
     */
    public static void toWebContentActivity(Context cxt, String content, String title) {
        Intent intent = new Intent(cxt, WebContentActivity.class);
        intent.putExtra("CONTENT", content);
        intent.putExtra("title", title);
        cxt.startActivity(intent);
    }

    /**
     * The item id is passed as an int extra under "ITEMID".
     */
    public static void toLessonDetailActivity(Context cxt, int itemId) {
        Intent intent = new Intent(cxt, LessonDetailActivity.class);
        intent.putExtra("ITEMID", itemId);
        cxt.startActivity(intent);
    }


}
