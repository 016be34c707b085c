/*
 * Checks whether a phone number is registered and routes the user accordingly. sendVerifyCode
 * stores the number in Account, binds the handler to LoginHttpHelper and calls registerStatus.
 * When VERIFY_SUCCSE arrives with result 0, the handler branches on Account.status. Status 0 opens
 * the web apply page, 1 shows a not-activated toast, and 2 or 3 go to login. Non-zero results are
 * turned into messages by ToastHttpRecive, and network errors show the no-connection toast. The
 * handler is bound in onCreate and onResume and cleared in onPuse and onDestroy.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.ToastHttpRecive;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.IVerifyphoneView;

public class VerifyPhonePresenter  extends BaseActivityPresenter{

    private IVerifyphoneView view;
    private Handler handler;


    public VerifyPhonePresenter(IVerifyphoneView view) {
        super();
        this.view = view;
        initHandler();
    }

    private void initHandler() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A successful send needs no UI reaction; the user waits for the verify result.
                if(msg.what==LoginHttpHelper.VERIFY_SEND_SUCCSE){
                    //不处理
                }else if(msg.what==LoginHttpHelper.VERIFY_SEND_ERROE){
                    ToastUtils.show(view.getActivityForView(),R.string.no_connected);
                }else if(msg.what== LoginHttpHelper.VERIFY_SUCCSE){
                    // With result 0 the decision comes from Account.status, not from the message;
                    // a status outside 0 to 3 does nothing.
                    int result = (int) msg.obj;
                    if(result==0){
                        if (Account.getInstance().status==0) {
                            //未注册
                            ToastUtils.show(view.getActivityForView(),"手机号未注册");
                            // Opens the apply page of the web app in a web view, with isApp=true
                            // on the route.
                            SkipUtils.toWebViewActivity(view.getActivityForView(), Config.WEB_BASE_URL+"#/apply?isApp=true",false,"");
                        } else if (Account.getInstance().status==1) {
                            //未开通
                            ToastUtils.show(view.getActivityForView(),"手机号未开通");
                        } else if (Account.getInstance().status==2) {
                            SkipUtils.toLoginActivity(view.getActivityForView());
                        } else if (Account.getInstance().status==3) {
                            SkipUtils.toLoginActivity(view.getActivityForView());
                        }
                    }else {
                        // Non-zero server codes are mapped to a toast by ToastHttpRecive.
                        ToastHttpRecive.toast(view.getActivityForView(),result);
                    }
                }else if(msg.what==LoginHttpHelper.VERIFY_ERROE){
                    ToastUtils.show(view.getActivityForView(),R.string.no_connected);
                }
            }
        };
    }



    public void sendVerifyCode(String phone) {
        // The number goes into Account before the request, since registerStatus is called with no
        // arguments.
        Account.getInstance().phoneNumber=phone;

        // Binding just before the call makes sure this presenter's handler gets the reply.
        LoginHttpHelper.getInstance().bindHandler(handler);
        LoginHttpHelper.getInstance().registerStatus();
    }

    @Override
    public void onCreate() {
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
        LoginHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        LoginHttpHelper.getInstance().bindHandler(null);
    }
}
