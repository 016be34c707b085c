/*
 * A settings screen: clicks on its rows go through one onClick to SettingPresenter or to a web
 * page, and it shows an expiry text that the presenter supplies. The activity passes its create,
 * pause, resume and destroy steps on to the presenter. It stays registered on the default EventBus
 * from onCreate to onDestroy, so any UpdateEvent posted in that time refreshes the expiry text.
 * The lock switch opens a time dialog and becomes a disabled, locked switch once the dialog's
 * choice callback runs.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.model.UpdateEvent;
import com.lanroro.mobile.chinababy.presenter.SettingPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity implements ISettingFragment, View.OnClickListener {

    private SettingPresenter presenter;
    private CommonTitleBar titleBar;
    private View item1;
    private View item2;
    private View item3;
    private View item4;
    private View item5;
    private View item6;
    private TextView mSwitch;
    private View mLoginOut;
    private TextView mExpritime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Paired with the unregister in onDestroy; a registered subscriber stays referenced by the
        // default bus until it is unregistered.
        EventBus.getDefault().register(this);
        presenter = new SettingPresenter(this);
        presenter.onCreate();
        initTitle();
        initView();
        // initView has run by now, so mExpritime exists when updateUi or onUpdateEvent writes the
        // result.
        presenter.reqExpritime();
    }

    private void initTitle(){
        titleBar = (CommonTitleBar)findViewById(R.id.title_bar);
        titleBar.setTitlte("设置");
        titleBar.setLeftBtn(R.drawable.nav_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPuse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        presenter.getExpritime();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass and presenter teardown, so no UpdateEvent reaches an
        // activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.l1:
                presenter.toUserSetting();
                break;
            case R.id.rengwu_switch:
                // When the dialog's choice callback runs, the switch takes the same locked look
                // that initView gives when isOnSwitch is true, so the two blocks must stay alike.
                DialogSelecteTime dialogSelecteTime = DialogSelecteTime.create(getActivityForView());
                dialogSelecteTime.setChooseItem(new DialogSelecteTime.OnChooseItemClickListener() {
                    @Override
                    public boolean onClick() {
                        mSwitch.setText("已锁定");
                        mSwitch.setEnabled(false);
                        mSwitch.setBackgroundResource(R.drawable.turn_off);
                        mSwitch.setTextColor(0xff666666);
                        return false;
                    }
                });
                dialogSelecteTime.show();
                break;
            case R.id.l2:
                presenter.clearChace();
                break;
            case R.id.l3:
                break;
            case R.id.l4:
                SkipUtils.toWebViewActivity(getActivityForView(), Config.XIEYI_URL,true,"晨光用户协议");
                break;
            case R.id.l5:
                SkipUtils.toWebViewActivity(getActivityForView(), Config.ABOUT_URL,true,"关于中国娃");
                break;
            case R.id.login_out:
                presenter.LoginOut();
                break;
        }
    }

    private void initView() {
        mLoginOut = findViewById(R.id.login_out);
        mLoginOut.setOnClickListener(this);
        mExpritime = (TextView) findViewById(R.id.expritime);
        item1 = findViewById(R.id.l1);
        item2 = findViewById(R.id.l2);
        item3 = findViewById(R.id.l3);
        item4 = findViewById(R.id.l4);
        item5 = findViewById(R.id.l5);
        item6 = findViewById(R.id.l6);

        mSwitch = (TextView) findViewById(R.id.rengwu_switch);

        // A locked switch is disabled, so it gets no clicks and the dialog can't be reopened;
        // otherwise it reads 开启 in white.
        if (presenter.isOnSwitch()) {
            mSwitch.setText("已锁定");
            mSwitch.setEnabled(false);
            mSwitch.setBackgroundResource(R.drawable.turn_off);
            mSwitch.setTextColor(0xff666666);
        } else {
            mSwitch.setText("开启");
            mSwitch.setEnabled(true);
            mSwitch.setBackgroundResource(R.drawable.turn_on);
            mSwitch.setTextColor(0xffffffff);
        }

        // Every row reports to this activity's onClick; an id with no case there, such as l6, does
        // nothing.
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        item6.setOnClickListener(this);
        mSwitch.setOnClickListener(this);
    }

    /**
     * Reads the text from the presenter again; the null check covers calls that come before
     * initView.
     */
    @Override
    public void updateUi() {
        if (mExpritime != null) {
            mExpritime.setText(presenter.getExpritime());
        }
    }

    /**
     * Runs for each UpdateEvent on the default bus while the activity is registered, without
     * reading the event. With no thread mode given, it runs on whichever thread posts the event.
     */
    @Subscribe
    public void onUpdateEvent(UpdateEvent event){
        if (mExpritime != null) {
            mExpritime.setText(presenter.getExpritime());
        }
    }
}
