package com.lanroro.mobile.chinababy;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.altafen.commonlib.utils.HttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.Storage;
import com.lanroro.mobile.chinababy.util.AppInfo;

public class MyApplication extends Application {

    public static MyApplication application;
    public static int kidid;
    public static AppInfo info;

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so later init steps that reach getInstance() already find the application.
        application = this;
        Storage.createPath();
        // put app info
        info = new AppInfo();
        // info must be set before getContext() is used, since getContext() reads it.
        info.init(this);

        // init httpUtils
        HttpUtils.getInstance().initialize(this);

        // init ImageLoadHelper
        ImageLoadHelper.getInstance().initialize(this, HttpUtils.getInstance().getQueue());

        // initialize other global utils
        Global.getInstance().init(this);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Registration outcome is only logged; a failure does not stop startup.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.d("MyApplication", "deviceToken=" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("MyApplication", "s1=" + s1 + " s=" + s);
            }
        });

        // 极光推送初始化
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Bugly 初始化
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
    }

    public static Context getContext() {
        // Returns whatever AppInfo holds and relies on onCreate having set info; before that it
        // throws NullPointerException.
        return info.getApplication();
    }

    public static Application getInstance() {
        return application;
    }
}
