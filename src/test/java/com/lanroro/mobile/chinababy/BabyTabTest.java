package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.Storage;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.RecharageActivity;
import com.lanroro.mobile.chinababy.ui.SettingActivity;
import com.lanroro.mobile.chinababy.ui.UserInfoSettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baby tab (MainActivity tab 5): profiles, likes, kid photo, medals, messages, badge, profile edit, settings. */
@Config(qualifiers = "w360dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyTabTest extends AppTestBase {

    /**
     * Kept so a test can pause MainActivity.
     */
    private ActivityController<MainActivity> mainCtl;

    @Test
    public void showsKidsTeachersAndMedals() throws Exception {
        MainActivity main = openBabyTab();
        List<String> head = texts(babyView(main));
        assertTrue(head.contains("孙女士"));
        assertTrue(head.contains("有2名宝贝"));
        View ming = row(main, "小明");
        List<String> t = texts(ming);
        for (String s : new String[]{"小王子", "5岁/阳光幼儿园", "320 最美值", "3", "120", "王老师", "获得点赞  58",
                "学生数  31", "第1阶段任务勋章", "(已获得0/2枚)", "守时勋章", "整洁勋章"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        // The value shows as one text with its number, never as the label alone.
        assertFalse(t.toString(), t.contains("最美值"));
        assertEquals(3, ((LinearLayout) ming.findViewById(R.id.beauty_pic)).getChildCount());
        assertEquals(View.VISIBLE, ming.findViewById(R.id.img_verfy).getVisibility());
        View hong = row(main, "小红");
        assertTrue(texts(hong).containsAll(Arrays.asList("小公主", "李老师", "获得点赞  12", "(已获得1/2枚)")));
        assertEquals(View.GONE, hong.findViewById(R.id.img_verfy).getVisibility());
    }

    @Test
    public void likesTeacherUntilNoLikesLeft() throws Exception {
        server.setKidMember(12, true);
        MainActivity main = openBabyTab();
        View like = row(main, "小红").findViewById(R.id.add_likes);
        assertTrue(like.isEnabled());
        like.performClick();
        // Waits on the toast first, then on the redrawn row.
        await(() -> "点赞成功".equals(lastToast()));
        await(() -> texts(row(main, "小红")).contains("获得点赞  13"));
        JSONObject teacher = teacherOf("小红");
        assertEquals(13, teacher.getInt("likeCount"));
        // This like used up the one left.
        assertEquals(0, teacher.getInt("likeRemain"));

        like = row(main, "小红").findViewById(R.id.add_likes);
        // With none left, the button is disabled; a click still gives the limit toast.
        assertFalse(like.isEnabled());
        like.performClick();
        // A refused like changes nothing to wait for, so the looper simply runs a while.
        settle(1500);
        assertEquals("已到达上限", lastToast());
        assertEquals(13, teacherOf("小红").getInt("likeCount"));
    }

    @Test
    public void nonMemberLikeOpensRecharge() throws Exception {
        MainActivity main = openBabyTab();
        row(main, "小明").findViewById(R.id.add_likes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), "开通会员");
        assertEquals(RecharageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        settle(1500);
        // Only the dialog opens; no like reaches the server.
        assertEquals(58, teacherOf("小明").getInt("likeCount"));
    }

    @Test
    public void changesKidPhoto() throws Exception {
        MainActivity main = openBabyTab();
        // a picture the storage refuses (the upload token has expired) leaves the stored photo
        String stored = kidOf("小红").getJSONObject("kidProfile").getString("kidAvatar");
        row(main, "小红").findViewById(R.id.baby_pic).performClick();
        // The token given here replaces the real one after it arrives.
        pickAndCrop(main, 0xffcc3366, "expired");
        await(() -> "上传失败".equals(lastToast()));
        settle(300);
        // The failed upload leaves the stored avatar.
        assertEquals(stored, kidOf("小红").getJSONObject("kidProfile").getString("kidAvatar"));

        // Cleared so pickAndCrop waits for the app to fetch a fresh token.
        Account.getInstance().uploadToken = null;
        row(main, "小红").findViewById(R.id.baby_pic).performClick();
        pickAndCrop(main, 0xff3366cc, null);

        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) row(main, "小红")
                .findViewById(R.id.baby_pic)).getDrawable();
        // The 400x400 crop is shown at 300.
        assertEquals(300, shown.getBitmap().getWidth());
        await(() -> "更新成功".equals(lastToast()));
        String avatar = kidOf("小红").getJSONObject("kidProfile").getString("kidAvatar");
        assertTrue(avatar, avatar.startsWith(server.picBaseUrl() + "icon_"));
        assertServes(avatar, scaledCrop(0xff3366cc));

        // loaded pictures larger than 300 keep their shape
        Bitmap loaded = ImageLoadHelper.getInstance().compress(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        // 800x600 scaled to 300 wide keeps 4:3, so 300x225.
        assertEquals("300x225", loaded.getWidth() + "x" + loaded.getHeight());
    }

    @Test
    public void medalOpensItsTask() throws Exception {
        MainActivity main = openBabyTab();
        View medals = row(main, "小红").findViewById(R.id.xunzhang_layout);
        medals.findViewById(R.id.l2).performClick();
        View dialog = popupView(main, R.id.chakanrenwu);
        assertTrue(texts(dialog.getRootView()).contains("整理自己的物品，保持干净整洁"));
        // the medal dialog is modal: the back key, which the popup's frame turns into its window's dismiss(), leaves it up
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        // This does not close the dialog; only the click below does.
        popup.dismiss();
        assertTrue(popup.isShowing());
        dialog.performClick();
        assertFalse(popup.isShowing());

        // The medal click switches to the first tab, which loads that kid's tasks.
        View tasks = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX0_FRAGMENT).getView();
        await(() -> texts(tasks).contains("整理玩具"));
        List<String> shown = texts(tasks);
        assertTrue(shown.contains("小红"));
        assertTrue(shown.contains("饭前洗手"));
        assertFalse(shown.contains("自己穿衣"));
    }

    @Test
    public void messageCentreMarksUnread() throws Exception {
        MainActivity main = openBabyTab();
        await(() -> "4".equals(((TextView) babyView(main).findViewById(R.id.tv_unread_count)).getText().toString()));
        babyView(main).findViewById(R.id.img_msg).performClick();
        // Paused before the message screen comes up, as happens on a phone when another screen
        // covers it.
        mainCtl.pause();
        Activity msgs = follow(main);
        PullToRefreshListView ptr = (PullToRefreshListView) msgs.findViewById(R.id.pullToRefresh);
        ListView list = ptr.getRefreshableView();
        // First page of 10; the first 4 carry unread dots, matching the badge.
        await(() -> list.getChildCount() == 10);
        assertEquals("任务提醒", ((TextView) list.getChildAt(0).findViewById(R.id.tv_msg_title)).getText().toString());
        for (int i = 0; i < 10; i++) {
            assertEquals("row " + i, i < 4 ? View.VISIBLE : View.GONE,
                    list.getChildAt(i).findViewById(R.id.view_dot).getVisibility());
        }
        // Pulling up at the end loads the second page: 12 rows, the footer not counted.
        pull(ptr, true);
        await(() -> texts(list).contains("欢迎使用，开始记录宝贝的成长吧"));
        assertEquals(12, list.getChildCount() - list.getFooterViewsCount());
    }

    @Test
    public void pushRefreshesUnreadBadge() throws Exception {
        MainActivity main = openBabyTab();
        TextView tabBadge = (TextView) main.findViewById(R.id.tv_unread_count);
        TextView babyBadge = (TextView) babyView(main).findViewById(R.id.tv_unread_count);
        await(() -> "4".equals(babyBadge.getText().toString()) && "4".equals(tabBadge.getText().toString()));
        // 4 unread plus 6 new make 10.
        for (int i = 0; i < 6; i++) {
            server.addMessage("13800000003", "任务提醒", "新消息" + i);
        }
        push();
        await(() -> "...".equals(babyBadge.getText().toString()) && "...".equals(tabBadge.getText().toString()));

        // Reading both pages on the server marks every message read.
        api("/personal/messages?pageNo=1");
        api("/personal/messages?pageNo=2");
        Thread.sleep(2100);
        push();
        await(() -> babyBadge.getVisibility() == View.GONE && tabBadge.getVisibility() == View.GONE);
    }

    @Test
    public void editsParentName() throws Exception {
        MainActivity main = openBabyTab();
        babyView(main).findViewById(R.id.bianji).performClick();
        Activity edit = follow(main);
        assertTrue(edit instanceof UserInfoSettingActivity);
        EditText name = (EditText) edit.findViewById(R.id.user_name);
        assertEquals("孙女士", name.getText().toString());

        // A name of only spaces is refused.
        name.setText(" ");
        edit.findViewById(R.id.title_right).performClick();
        assertEquals("名称不能为空", lastToast());

        edit.findViewById(R.id.user_pic).performClick();
        pickAndCrop(edit, 0xff66cc33, null);
        name.setText("小明妈妈");
        // a picture the storage refuses (the upload token has expired) saves nothing
        settle(300);
        String token = Account.getInstance().uploadToken;
        // The real token is swapped for an expired one and put back after the failed save.
        Account.getInstance().uploadToken = "expired";
        String avatar = api("/personal/parentInfo").getJSONObject("data").getString("avatar");
        edit.findViewById(R.id.title_right).performClick();
        await(() -> "上传失败".equals(lastToast()));
        settle(300);
        // A failed upload keeps the edit screen open.
        assertFalse(edit.isFinishing());
        assertEquals(avatar, api("/personal/parentInfo").getJSONObject("data").getString("avatar"));
        Account.getInstance().uploadToken = token;
        edit.findViewById(R.id.title_right).performClick();
        await(() -> "保存成功！".equals(lastToast()));
        assertTrue(edit.isFinishing());
        JSONObject parent = api("/personal/parentInfo").getJSONObject("data");
        assertEquals("小明妈妈", parent.getString("name"));
        assertServes(parent.getString("avatar"), scaledCrop(0xff66cc33));

        // back on the baby tab, a pull-down redraws the header from the saved account
        pull(babyView(main).findViewById(R.id.list), false);
        TextView shown = (TextView) babyView(main).findViewById(R.id.user_name);
        await(() -> "小明妈妈".equals(shown.getText().toString()));
    }

    @Test
    public void settingsShowExpiryAndClearCache() throws Exception {
        server.makeParentPaying("13800000003");
        MainActivity main = openBabyTab();
        babyView(main).findViewById(R.id.setting).performClick();
        Activity settings = follow(main);
        assertTrue(settings instanceof SettingActivity);
        long expire = api("/personal/expireTime").getJSONObject("data").getLong("expireTime");
        // The server gives seconds; times 1000 for milliseconds, formatted in the default time
        // zone.
        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(expire * 1000));
        await(() -> date.equals(((TextView) settings.findViewById(R.id.expritime)).getText().toString()));

        settings.findViewById(R.id.l1).performClick();
        assertEquals(UserInfoSettingActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        // One file in the app's own cache and one in the HTTP cache; clearing must remove both.
        File cached = new File(Storage.getCacheDir(), "cached.jpg");
        assertTrue(cached.createNewFile());
        File reply = new File(app().getCacheDir(), "volley/reply");
        reply.getParentFile().mkdirs();
        assertTrue(reply.createNewFile());
        settings.findViewById(R.id.l2).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("清除缓存成功", lastToast());
        assertFalse(cached.exists() || reply.exists());
    }

    private MainActivity openBabyTab() throws Exception {
        signIn("13800000003");
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.tab5).performClick();
        // Kid rows arrive asynchronously.
        await(() -> row(main, "小红") != null);
        return main;
    }

    private static View babyView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX4_FRAGMENT).getView();
    }

    private static View row(MainActivity main, String kidName) {
        View v = babyView(main);
        if (v == null) {
            return null;
        }
        // Scans only attached children; a row scrolled off is not found.
        ListView list = ((PullToRefreshListView) v.findViewById(R.id.list)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.baby_name);
            if (name != null && kidName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view with this id in the newest popup window shown over the activity. */
    private static View popupView(Activity activity, int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Newest windows come last, so the search runs backwards.
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no popup with that view");
    }

    /**
     * In the picture dialog just opened, picks a gallery picture once the upload token has come (then replaced by
     * the given one, if any), and answers the crop with a 400x400 picture of one colour.
     */
    private void pickAndCrop(Activity activity, int colour, String uploadToken) throws Exception {
        popupView(activity, R.id.button2).performClick();
        // The pick must wait for the app's upload token.
        await(() -> Account.getInstance().uploadToken != null);
        if (uploadToken != null) {
            // Lets the app finish with its own token before it is overwritten.
            settle(300);
            Account.getInstance().uploadToken = uploadToken;
        }
        File picked = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real file for the gallery result; the picture that counts is the crop answer
            // below.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The gallery result must lead to a crop request.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(colour);
        // The crop answers with a bitmap in the "data" extra.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** What the app makes of that crop: 300x300 of the colour. */
    private static BufferedImage scaledCrop(int colour) {
        // Filled pixel by pixel with the one colour, ARGB.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, colour);
            }
        }
        return image;
    }

    /** A JPush custom message, as the push service broadcasts it to the app. */
    private void push() {
        // No payload: the category and package reach only this app's receiver.
        app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory(app().getPackageName()).setPackage(app().getPackageName()));
    }

    /** The parent's data as the stand-in keeps it, read with the app's token. */
    private JSONObject api(String path) throws Exception {
        // Adds the token with "&" or "?"; e.g. "/personal/messages?pageNo=1" gets "&token=...".
        String url = server.appBaseUrl() + path + (path.contains("?") ? "&" : "?") + "token="
                + URLEncoder.encode(Account.getInstance().token, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // "\\A" makes the Scanner read the whole body as one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    private JSONObject kidOf(String kidName) throws Exception {
        JSONArray kids = api("/personal/kidsInfo").getJSONArray("data");
        for (int i = 0; i < kids.length(); i++) {
            if (kidName.equals(kids.getJSONObject(i).getJSONObject("kidProfile").getString("kidName"))) {
                return kids.getJSONObject(i);
            }
        }
        throw new AssertionError("no kid " + kidName);
    }

    private JSONObject teacherOf(String kidName) throws Exception {
        return kidOf(kidName).getJSONObject("teacherProfile");
    }
}
