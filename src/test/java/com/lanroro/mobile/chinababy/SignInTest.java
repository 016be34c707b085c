/*
 * Walks the sign-in jobs through the real screens under Robolectric: splash routing, the phone
 * check, the picture code that gates the SMS request, SMS login, the web pages and logout. Tests
 * type into views and tap them, then wait for toasts, started intents or server state such as the
 * last SMS code sent and whether a token is still accepted. toLogin reaches LoginActivity in one
 * of two ways: by following the phone check, or, for numbers the check sends to the apply page, by
 * starting it directly. picDialog then waits for the picture-code popup, which must be showing
 * before enterPicCode fills its four boxes.
 */
package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.common.BitmapVerifyCode;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.ui.LoginActivity;
import com.lanroro.mobile.chinababy.ui.SettingActivity;
import com.lanroro.mobile.chinababy.ui.SplashActivity;
import com.lanroro.mobile.chinababy.ui.VerifyPhoneActivity;
import com.lanroro.mobile.chinababy.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs J1-J6 from the start screen, against the backend stand-in. */
public class SignInTest extends AppTestBase {

    // J1: nothing stored -> phone-number screen; a stored session the stand-in knows -> main screen
    @Test
    public void startGoesToPhoneScreenOrMainWithStoredSession() throws Exception {
        // With nothing stored, the splash screen leads to the phone check.
        Activity first = follow(launch(SplashActivity.class));
        assertTrue(first instanceof VerifyPhoneActivity);
        assertTrue(screen(first).contains("验证手机"));

        // After a session for this phone is stored, the same launch leads to main.
        storeSession("13800000003");
        Activity main = follow(launch(SplashActivity.class));
        assertTrue(main instanceof MainActivity);
        // the follow-up calls were answered: kids, parent and upload token
        await(() -> Account.getInstance().uploadToken != null && Account.getInstance().parentId != 0
                && TaskListModel.getIntence().simlpeProfile.size() == 2);
        // The token held in Account is one the server issued and still accepts.
        assertTrue(server.tokenValid(Account.getInstance().token));
        await(() -> screen(main).contains("小明"));
    }

    // J2: next at 11 digits; status 1 -> not opened, 0 -> apply page, 2 -> login screen
    @Test
    public void phoneCheckRoutesByRegisterStatus() {
        VerifyPhoneActivity verify = launch(VerifyPhoneActivity.class);
        EditText input = verify.findViewById(R.id.phone_nuber_input);
        View next = verify.findViewById(R.id.next);
        // Ten digits keep next disabled, and eleven enable it.
        input.setText("1380000000");
        assertFalse(next.isEnabled());

        input.setText("13800000001");
        assertTrue(next.isEnabled());
        next.performClick();
        await(() -> "手机号未开通".equals(lastToast()));
        // This number only gets a toast and starts nothing.
        assertNull(nextStarted(verify));

        input.setText("13900000000");
        next.performClick();
        await(() -> "手机号未注册".equals(lastToast()));
        Intent apply = nextStarted(verify);
        // The apply page opens with isApp=true in its URL and no title bar.
        assertEquals(Config.WEB_BASE_URL + "#/apply?isApp=true", apply.getStringExtra("URL"));
        assertFalse(apply.getBooleanExtra("withTitle", true));

        input.setText("13800000002");
        next.performClick();
        assertTrue(follow(verify) instanceof LoginActivity);
    }

    // J3: the picture code gates the SMS request; wrong -> cleared and redrawn, right -> code sent, countdown
    @Test
    public void pictureCodeThenSmsCodeAndCountdown() {
        LoginActivity login = toLogin("13800000002");
        View popup = picDialog();
        String drawn = BitmapVerifyCode.getInstance().getCode();
        // The first character is replaced by one that differs from the drawn one, so the entry is
        // always wrong; for example, 2AB9 becomes 3AB9.
        enterPicCode(popup, drawn.charAt(0) == '2' ? "3" + drawn.substring(1) : "2" + drawn.substring(1));
        for (int id : new int[]{R.id.e1, R.id.e2, R.id.e3, R.id.e4}) {
            assertEquals("", ((EditText) popup.findViewById(id)).getText().toString());
        }
        // A wrong entry clears the four boxes and draws a new code.
        assertNotEquals(drawn, BitmapVerifyCode.getInstance().getCode());
        settle(300);
        // After a pause, no SMS code has been sent for this number.
        assertNull(server.lastSmsCode("13800000002"));

        // The right code typed in lower case is still accepted, closes the popup and triggers the
        // SMS request.
        enterPicCode(popup, BitmapVerifyCode.getInstance().getCode().toLowerCase());
        assertFalse(latestPopup().isShowing());
        await(() -> server.lastSmsCode("13800000002") != null);
        TextView send = login.findViewById(R.id.fasong);
        // The countdown starts at 60 and the button stays disabled. Reaching 58 confirms that it
        // ticks.
        await(() -> "(60)发送验证码".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        await(() -> "(58)发送验证码".equals(send.getText().toString()));
    }

    // J3 errors: 1003 bad number and 1005 not registered (with the apply page) from the SMS request
    @Test
    public void smsRequestErrorsShowTheirToasts() {
        // The dash makes this number malformed, so the SMS request answers with the bad-number
        // error.
        LoginActivity login = toLogin("1380000-000");
        // Toasts raised on the way to the login screen are cleared, so lastToast reflects only the
        // SMS answer.
        ShadowToast.reset();
        enterPicCode(picDialog(), BitmapVerifyCode.getInstance().getCode());
        await(() -> "手机号格式错误".equals(lastToast()));

        login = toLogin("13900000000");
        ShadowToast.reset();
        enterPicCode(picDialog(), BitmapVerifyCode.getInstance().getCode());
        await(() -> "手机号未注册".equals(lastToast()));
        Intent apply = nextStarted(login);
        // This apply URL carries no isApp parameter, unlike the one the phone check opens.
        assertEquals(Config.WEB_BASE_URL + "#/apply", apply.getStringExtra("URL"));
    }

    // J4: agreement must be ticked; wrong code -> 1007; right code -> token saved, JPush alias, main screen
    @Test
    public void loginWithSmsCode() throws Exception {
        String phone = "13800000003";
        LoginActivity login = toLogin(phone);
        enterPicCode(picDialog(), BitmapVerifyCode.getInstance().getCode());
        await(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        EditText input = login.findViewById(R.id.verify_input);
        View next = login.findViewById(R.id.next);

        input.setText(code);
        assertTrue(next.isEnabled());
        next.performClick();
        // With the agreement unticked, login is refused locally before anything is sent.
        assertEquals("请同意使用协议", lastToast());

        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // The first digit is changed so the code is always wrong; for example, 4821 becomes 0821.
        input.setText(code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1));
        next.performClick();
        await(() -> "验证码不正确".equals(lastToast()));
        assertNull(nextStarted(login));

        input.setText(code);
        next.performClick();
        Activity main = follow(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        // The login JSON saved in preferences holds the token, and the server must still accept
        // it.
        String token = new JSONObject(PreferencesUtils.getString(app(), Account.LOGIN_ACCOUNT)).getString("token");
        assertTrue(server.tokenValid(token));
        assertEquals(phone, Account.getInstance().phoneNumber);
    }

    // J5: agreement, about and task help open the web page with the code's URL and title
    @Test
    public void webPagesOpenWithUrlAndTitle() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.to_xieyi).performClick();
        // The login screen's link titles the agreement 星禾用户协议, while settings shows the same URL
        // as 晨光用户协议.
        assertWebPage(nextStarted(login), Config.XIEYI_URL, "星禾用户协议");

        signIn("13800000003");
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.l4).performClick();
        assertWebPage(nextStarted(setting), Config.XIEYI_URL, "晨光用户协议");
        setting.findViewById(R.id.l5).performClick();
        assertWebPage(nextStarted(setting), Config.ABOUT_URL, "关于中国娃");

        MainActivity main = launch(MainActivity.class);
        // The info button can be tapped only once main's content has loaded.
        await(() -> main.findViewById(R.id.infomation) != null);
        main.findViewById(R.id.infomation).performClick();
        assertWebPage(nextStarted(main), Config.INFORMATION_URL, "任务类型说明");
    }

    // J6: logout dialog -> /login/logout (the stand-in forgets the token) -> local data cleared -> phone screen
    @Test
    public void logoutClearsSessionAndReturnsToPhoneScreen() throws Exception {
        signIn("13800000003");
        String token = Account.getInstance().token;
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.login_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定退出登录吗？"));
        // Tapping 退出 calls logout, after which the server no longer accepts the old token.
        withText(dialog.getWindow().getDecorView(), "退出").performClick();

        Activity verify = follow(setting);
        assertTrue(verify instanceof VerifyPhoneActivity);
        assertEquals("退出成功", lastToast());
        assertFalse(server.tokenValid(token));
        // The account token and the stored login are both reset to empty strings.
        assertEquals("", Account.getInstance().token);
        assertEquals("", PreferencesUtils.getString(app(), Account.LOGIN_ACCOUNT));
    }

    /** From the phone-number screen to the login screen, as the user goes. */
    private LoginActivity toLogin(String phone) {
        VerifyPhoneActivity verify = launch(VerifyPhoneActivity.class);
        ((EditText) verify.findViewById(R.id.phone_nuber_input)).setText(phone);
        verify.findViewById(R.id.next).performClick();
        // The intent is built up front but used only for numbers other than 13800000002 and
        // 13800000003.
        Intent next = new Intent(app(), LoginActivity.class);
        // Only these two numbers are routed by the phone check straight to the login screen.
        if (phone.matches("1380000000[23]")) {
            return (LoginActivity) follow(verify);
        }
        // numbers the phone check sends to the apply page: the login screen is opened directly
        await(() -> nextStarted(verify) != null);
        return (LoginActivity) startIntent(next);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The picture-code dialog LoginActivity shows 500 ms after it starts. */
    private static View picDialog() {
        // The popup appears only after LoginActivity's delay, so it is polled for until showing.
        await(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    private static void enterPicCode(View popup, String code) {
        int[] ids = {R.id.e1, R.id.e2, R.id.e3, R.id.e4};
        // One character goes into each box. A code shorter than four throws, and characters past
        // the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            ((EditText) popup.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }

    private static void assertWebPage(Intent intent, String url, String title) {
        assertEquals(url, intent.getStringExtra("URL"));
        Activity web = startIntent(intent);
        assertTrue(web instanceof WebViewActivity);
        WebView view = web.findViewById(R.id.webview);
        // This checks that the WebView actually loaded the URL, not just that the intent carried
        // it.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(screen(web).contains(title));
    }
}
