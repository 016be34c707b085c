/*
 * Backs the settings screen. Logout and cache clearing each go through a confirmation dialog, and
 * the lock switch and expiry time are read from or written to shared state. Logout is
 * asynchronous: confirming sends the token through LoginHttpHelper. Only the success reply handled
 * by this presenter's Handler clears the account and cached models and then opens the verify
 * screen. The Handler is bound to LoginHttpHelper in onCreate and onResume and cleared in onPuse
 * and onDestroy. reqExpritime goes through PersonalHttpHelper, whose expiry reply this Handler
 * also recognises but which this presenter does not bind itself.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.Storage;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidInfoModel;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;
import com.lanroro.mobile.chinababy.model.SettingModel;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.ui.ISettingFragment;
import com.lanroro.mobile.chinababy.util.DialogUtil;

public class SettingPresenter extends BaseActivityPresenter {

    private ISettingFragment view;
    private Handler handler;

    public SettingPresenter(ISettingFragment settingFragment) {
        this.view = settingFragment;
        initHandler();
    }

    public void LoginOut(){
        DialogUtil.getLogoutDialog(view.getActivityForView(), new DialogUtil.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view, int position) {
                // Button position 1 confirms. Without a token nothing is sent, so nothing is
                // cleared either.
                if(position == 1 && Account.getInstance().token != null){
                    LoginHttpHelper.getInstance().loginout(Account.getInstance().token);
                }
            }
        }).show();
    }

    public void clearChace(){
        DialogUtil.getClearCacheDialog(view.getActivityForView(), new DialogUtil.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, View view, int position) {
                if(position == 1){
                    // The toast goes through SettingPresenter.this because the listener's view
                    // parameter shadows the field.
                    Storage.clearAll();
                    ToastUtils.show(SettingPresenter.this.view.getActivityForView(),"清除缓存成功");
                }
            }
        }).show();
    }

    public void changeSwitch(){
        // Flips the flag in memory only, whereas suoDingMesure also saves it.
        Account.getInstance().isTurnOn = !Account.getInstance().isTurnOn;
    }

    public boolean isOnSwitch(){
        // The switch counts as on while the stored lock time lies in the future. With nothing
        // stored, the default 0 makes it off.
        return System.currentTimeMillis()  < PreferencesUtils.getLong(view.getActivityForView(), Config.LIGHT_SUODING_TIME,0L) ;
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == LoginHttpHelper.LOGOUT_SUCCSE){
                    ToastUtils.show(view.getActivityForView(),"退出成功");
                    // The local account data and the task, kid and diary models are cleared before
                    // moving to the verify screen, so the next user starts with no cached data.
                    Account.getInstance().clearLocalData(); //清空本地缓存
                    TaskListModel.getIntence().clear();
                    KidInfoModel.getInstence().clear();
                    MyDiaryModel.getInstence().clear();
                    SkipUtils.toVerifyActivity(view.getActivityForView());
                }else if(msg.what == LoginHttpHelper.LOGOUT_ERROE){
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                }else if(msg.what == PersonalHttpHelper.GET_EXPIRETIME_SUCCESE){
                    // The view re-reads the expiry, which getExpritime formats from SettingModel.
                    view.updateUi();
                }else if (msg.what == PersonalHttpHelper.GET_EXPIRETIME_ERROE){

                }
            }
        };
    }

    //去用户设置页面
    public void toUserSetting(){
        SkipUtils.toUserInfoSettingActivity(view.getActivityForView());
    }

    public String getExpritime(){
        // The empty-string prefix turns whatever changeStyle3 returns into a String.
        return ""+ TimeChangeUtils.getIntence().changeStyle3(SettingModel.getInstence().expireTime);
    }

    public void reqExpritime(){
        PersonalHttpHelper.getInstance().getExpireTime();
    }

    public void suoDingMesure(boolean isSuoding) {
        Account.getInstance().isTurnOn = isSuoding ;
        // Saves right after the change so the lock choice persists beyond this session.
        Account.getInstance().saveDataToLocal();
    }

    @Override
    public void onCreate() {
        // Bound here as well as in onResume, so the Handler is in place from creation.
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
        // Clears the binding so the helper no longer holds this presenter's Handler after the
        // screen is destroyed.
        LoginHttpHelper.getInstance().bindHandler(null);
    }
}
