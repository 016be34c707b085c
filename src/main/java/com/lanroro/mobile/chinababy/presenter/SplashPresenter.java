/*
 * Restores a saved login on the splash screen and chooses where the app goes next.
 * getRecordedAccount loads the stored account JSON into the Account singleton and, when a token is
 * present, sends the kid-list, parent-info and upload-token requests through the three HTTP helper
 * singletons; chackAuth sends the same three requests for an account already in memory. Replies
 * come back as Messages to one Handler, which onCreate and onResume bind to all three helpers and
 * onPuse unbinds. toNext routes by whether Account holds a non-empty token.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.http.TaskHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.ISplashView;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashPresenter extends BaseActivityPresenter {
    private ISplashView splashView;
    private Handler handler;
    private final String Tag = "SplashPresenter";

    public SplashPresenter(ISplashView splashView) {
        this.splashView = splashView;
        initHandler();
    }

    private void initHandler() {
        // A Handler built with no Looper argument attaches to the thread that constructs the
        // presenter; each helper reply carries its server result code in msg.obj, unboxed here as
        // an int.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PersonalHttpHelper.GET_PRENTINFO_SUCCESE) {
                    int code = (int) msg.obj;
                    // Any non-zero parent-info code clears the locally saved account; code 0
                    // leaves it untouched.
                    if (code != 0) {
                        Account.getInstance().clearLocalData();
                    }
                }else if (msg.what == PersonalHttpHelper.GET_PRENTINFO_ERROE) {

                }
                else if (msg.what == TaskHttpHelper.GET_KIDINFO_SUCCESE) {
                    // The kid-info reply follows the same rule: only code 0 keeps the local
                    // account.
                    int code = (int) msg.obj;
                    if (code != 0) {
                        Account.getInstance().clearLocalData();
                    }
                }else if (msg.what == TaskHttpHelper.GET_KIDINFO_ERROE) {

                }
            }
        };
    }

    // 读取本地保存的登录账号并刷新数据
    public void getRecordedAccount() {
        // A null result means nothing was saved, so nothing is restored and no request is sent.
        String data = PreferencesUtils.getString(Global.getInstance().getAppication(), Account.LOGIN_ACCOUNT);
        Log.d(Tag, "getRecordedAccount=" + data);
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Account.getInstance().setData(jsonObject);
                // The register-status check needs only a phone number, so it runs even for an
                // account with no token.
                if (Account.getInstance().phoneNumber != null && !"".equals(Account.getInstance().phoneNumber)) {
                    LoginHttpHelper.getInstance().registerStatus();
                }
                // The three data requests need a token, so an account without one stops after the
                // register-status check.
                if (Account.getInstance().token != null && !Account.getInstance().token.equals("")) {
                    TaskHttpHelper.getInstance().getKidsNames(Account.getInstance().token);
                    PersonalHttpHelper.getInstance().getParentInfo();
                    LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
                }
            } catch (JSONException e) {
                // If the saved string is not valid JSON, the constructor throws before setData
                // runs, so no request is sent.
                e.printStackTrace();
            }
        }
    }

    public void toNext() {
        if (Account.getInstance().token != null && !Account.getInstance().token.equals("")) {
            // With a non-empty token the user goes to the main screen; a null or empty token sends
            // them to verification.
            SkipUtils.toMainActivity(splashView.getActivityForView());
        }else {
            SkipUtils.toVerifyActivity(splashView.getActivityForView());
        }
    }

    /**
     * Runs only the token branch of getRecordedAccount and does not read preferences again.
     */
    public void chackAuth() {
        if (Account.getInstance().token != null && !Account.getInstance().token.equals("")) {
            TaskHttpHelper.getInstance().getKidsNames(Account.getInstance().token);
            PersonalHttpHelper.getInstance().getParentInfo();
            LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
        }
    }

    @Override
    public void onCreate() {
        TaskHttpHelper.getInstance().bindHandler(handler);
        PersonalHttpHelper.getInstance().bindHandler(handler);
        LoginHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // onResume binds again because onPuse clears all three bindings to null.
        TaskHttpHelper.getInstance().bindHandler(handler);
        PersonalHttpHelper.getInstance().bindHandler(handler);
        LoginHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        // Unbound when the splash screen goes, so the helpers no longer hold it.
        TaskHttpHelper.getInstance().bindHandler(null);
        PersonalHttpHelper.getInstance().bindHandler(null);
        LoginHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
