package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.model.Account;
import com.qiniu.android.common.AutoZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.PictureStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in on loopback, the way the phone would:
 * the app's own activities, presenters and HTTP helpers, real HTTP, replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The app's process-wide singletons; a phone starts each run with fresh ones. */
    private static final String[] SINGLETONS = {
            "model.Account", "model.TaskListModel", "model.KidInfoModel", "model.MyDiaryModel",
            "model.AllDiaryModel", "model.AnnounceModel", "model.ClazzDiaryModel", "model.MsgListModel",
            "model.LessonListInfo", "model.LessionDetailModel", "model.NewLessionDetailModel",
            "model.SettingModel", "http.TaskHttpHelper", "http.LoginHttpHelper", "http.LessonHttpHelper",
            "http.PersonalHttpHelper", "http.PublishHttpHelper", "http.OrderHttpHelper"};

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Fresh singletons per test, so no account, model or helper state carries over within the
        // JVM.
        for (String name : SINGLETONS) {
            resetSingleton(Class.forName("com.lanroro.mobile.chinababy." + name));
        }
        // Drops subscribers left by earlier tests' activities.
        resetSingleton(EventBus.class);
        Global.getInstance().setMaiAcitivity(null);
        MyApplication.kidid = 0;
        // The server must be up before its URLs are read.
        server = BackendServer.start();
        pointAppAt(server);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The setting that points the app (and its upload SDK) at the backend stand-in on this machine. */
    public static void pointAppAt(BackendServer server) throws ReflectiveOperationException {
        Config.APP_BASE_URL = server.appBaseUrl();
        Config.WEB_BASE_URL = server.webBaseUrl();
        Config.PIC_BASE_URL = server.picBaseUrl();
        // These three are built from WEB_BASE_URL, so they must follow the line that sets it.
        Config.XIEYI_URL = Config.WEB_BASE_URL + "#/agreement";
        Config.ABOUT_URL = Config.WEB_BASE_URL + "#/about";
        Config.INFORMATION_URL = Config.WEB_BASE_URL + "#/taskDesc";
        // The SDK's AutoZone asks a fixed remote host where a token's access key and bucket upload, and keeps the
        // answer (up host, its IP, backup host, https host) in its cache: the stand-in's answer, put there first,
        // sends the uploads to the stand-in. The SDK's upload statistics would go to a fixed remote host: off.
        com.qiniu.android.collect.Config.isUpload = false;
        // Reads the SDK's private members by name; a rename there fails here with a reflection
        // exception.
        Field zones = AutoZone.class.getDeclaredField("zones");
        Constructor<?> index = Class.forName(AutoZone.class.getName() + "$ZoneIndex")
                .getDeclaredConstructor(String.class, String.class);
        Constructor<?> info = Class.forName(AutoZone.class.getName() + "$ZoneInfo")
                .getDeclaredConstructor(String.class, String.class, String.class, String.class);
        zones.setAccessible(true);
        index.setAccessible(true);
        info.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Object> cache = (Map<Object, Object>) zones.get(null);
        String up = server.uploadUrl();
        cache.put(index.newInstance(PictureStorage.ACCESS_KEY, PictureStorage.BUCKET),
                info.newInstance(up, "127.0.0.1", up, up));
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            // Only non-final static fields typed exactly as the class itself are reset; fields
            // typed by an interface or subclass are skipped.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == type && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                // Cleared first, so a class without a no-arg constructor is built anew by its
                // getInstance.
                f.set(null, null);
                try {
                    java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
                    c.setAccessible(true);
                    f.set(null, c.newInstance());
                } catch (NoSuchMethodException lazy) {
                    // created on first getInstance()
                }
            }
        }
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A session stored as the login screen stores it, with a token the stand-in issued. */
    protected void storeSession(String phone) throws Exception {
        JSONObject saved = new JSONObject();
        saved.put("token", server.issueToken(phone));
        saved.put("phoneNumber", phone);
        saved.put("name", "");
        saved.put("isTurnOn", true);
        PreferencesUtils.putString(app(), Account.LOGIN_ACCOUNT, saved.toString());
    }

    /** Signs in as the app would after login: token and phone in the account and stored. */
    protected void signIn(String phone) throws Exception {
        storeSession(phone);
        Account.getInstance().setData(new JSONObject(PreferencesUtils.getString(app(), Account.LOGIN_ACCOUNT)));
    }

    /** Runs the main looper (and its clock) until the condition holds, as replies arrive. */
    public static void await(BooleanSupplier condition) {
        // A 15 s real-time limit, so a stalled network fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs 50 ms of looper time per step; the 20 ms real sleep lets network threads post
            // their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    /** Lets the main looper and the network run for a while, for replies that change nothing to wait for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array the
        // lambda can write.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return startIntent(next[0]);
    }

    public static Activity startIntent(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Forgets the activities started so far, before the step under test. */
    protected static void drainStarted(Activity a) {
        // Each call removes one started intent; the loop runs until none are left.
        while (nextStarted(a) != null) {
            // forget activities started before the step under test
        }
    }

    /** Asserts that the URL serves the picture: its size and every pixel. */
    protected static void assertServes(String url, BufferedImage picture) throws IOException {
        // A URL that does not serve an image gives null here, and the next lines fail.
        BufferedImage served = ImageIO.read(new URL(url));
        int w = picture.getWidth();
        int h = picture.getHeight();
        // Compared as "WxH" so a failure shows both sizes.
        assertEquals(w + "x" + h, served.getWidth() + "x" + served.getHeight());
        assertArrayEquals(picture.getRGB(0, 0, w, h, null, 0, w), served.getRGB(0, 0, w, h, null, 0, w));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips hidden and gone subtrees whole, and empty texts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static String screen(Activity a) {
        return String.join(" | ", texts(a.getWindow().getDecorView()));
    }

    /** The first text view under the root (itself included) showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        // Unlike texts, this does not check visibility.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view under the root showing exactly this text. */
    protected static void clickText(View root, String text) {
        View found = withText(root, text);
        if (found == null) {
            throw new AssertionError("no view with text " + text);
        }
        found.performClick();
    }

    /** A finger drag on the pull-to-refresh list: up at the list's end, or down at its start. */
    protected static void pull(View pullToRefreshView, boolean up) {
        PullToRefreshListView pull = (PullToRefreshListView) pullToRefreshView;
        ListView list = pull.getRefreshableView();
        // Up scrolls to the last row, down to the first.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Only for up: three list heights of scrolling make sure the end is reached.
        for (int i = 0; up && i < 3; i++) {
            list.scrollListBy(list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        float x = pull.getWidth() / 2f;
        float from = pull.getHeight() / 2f;
        // A 140 px drag from mid-height; e.g. height 1000 runs 500 to 360 up or 500 to 640 down.
        float to = up ? from - 140 : from + 140;
        long t = SystemClock.uptimeMillis();
        // Down, two moves 10 ms apart, then up, all at the same x.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }
}
