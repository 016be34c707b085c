/*
 * Drives SMS-code login. smsVerify and login bind the Handler to LoginHttpHelper and send the
 * phone number held in Account, and replies come back on the Handler. A code-0 login reply starts
 * three follow-up requests with the account token and registers the phone number as the JPush
 * alias. Only when JPush reports success is the main screen opened and this activity finished.
 * Other result codes pick a toast, and a 1005 reply to the SMS request also opens the web apply
 * page.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.ToastHttpRecive;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.http.TaskHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.ILoginView;

import java.util.Set;

public class LoginPresenter extends BaseActivityPresenter {


    private ILoginView view;
    private Handler handler;

    public LoginPresenter(ILoginView vie) {
        this.view = vie;
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 3: login result, 1: SMS code result, 4 and 2: network failure
                if (msg.what == LoginHttpHelper.LOGIN_SUCCSE) {
                    // msg.obj is unboxed to int; code 0 is success and the other codes select the
                    // message below.
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        // The three follow-up requests are sent one after another without waiting
                        // on each other; moving on to the main screen depends only on the JPush
                        // callback in setAlis.
                        TaskHttpHelper.getInstance().getKidsNames(Account.getInstance().token);
                        PersonalHttpHelper.getInstance().getParentInfo();
                        LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
                        setAlis(Account.getInstance().phoneNumber);

                    } else if (resultCode == 1003) {
                        ToastUtils.show(view.getActivityForView(), "手机号格式错误");
                    } else if (resultCode == 1006) {
                        ToastUtils.show(view.getActivityForView(), "手机号未开通功能");
                    } else if (resultCode == 1007) {
                        ToastUtils.show(view.getActivityForView(), "验证码不正确");
                    } else {
                        // Any code other than 0, 1003, 1006 or 1007 gets its message from
                        // ToastHttpRecive.
                        ToastHttpRecive.toast(view.getActivityForView(), resultCode);
                    }
                } else if (msg.what == LoginHttpHelper.LOGIN_ERROE) {

                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                } else if (msg.what == LoginHttpHelper.VERIFY_SEND_SUCCSE) {
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        // Code 0 for the SMS request starts the view's countdown.
                        view.countDown();
                    } else if (resultCode == 1003) {
                        ToastUtils.show(view.getActivityForView(), "手机号格式错误");
                    } else if (resultCode == 1005) {
                        ToastUtils.show(view.getActivityForView(), "手机号未注册");
                        // After the toast, opens a web view at Config.WEB_BASE_URL + "#/apply".
                        SkipUtils.toWebViewActivity(view.getActivityForView(),Config.WEB_BASE_URL+"#/apply",false,"");
                    } else if (resultCode == 1024){
                        // SMS reply codes other than 0, 1003, 1005 and 1024 give the user no
                        // feedback.
                        ToastUtils.show(view.getActivityForView(), "今天短信超过上限");
                    }
                } else if (msg.what == LoginHttpHelper.VERIFY_SEND_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);

                }
            }
        };
    }

    private void setAlis(String alis)
    {
        // Only the alias is set; the tags argument is null.
        JPushInterface.setAliasAndTags(view.getActivityForView(),alis, null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // The callback gets 0 on success. On any other value the user stays on the login
                // screen with a no-connection toast, even though the server login succeeded.
                if (i==0)
                {
                    SkipUtils.toMainActivity(view.getActivityForView());
                    view.getActivityForView().finish();
                }else


                {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }
            }
        });
    }

    public void smsVerify() {
        // Rebinding before each request makes sure the reply reaches this presenter, even if
        // another presenter bound the helper since onResume.
        LoginHttpHelper.getInstance().bindHandler(handler);
        LoginHttpHelper.getInstance().smsVerify(Account.getInstance().phoneNumber);
    }

    public void login(String vCode) {
        LoginHttpHelper.getInstance().bindHandler(handler);
        LoginHttpHelper.getInstance().login(Account.getInstance().phoneNumber, vCode);
    }

    @Override
    public void onCreate() {
        // Bound already in onCreate, and again in onResume, so replies are handled from the start.
        LoginHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        LoginHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        // Pausing binds null, so replies that arrive while paused do not reach this Handler.
        LoginHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
