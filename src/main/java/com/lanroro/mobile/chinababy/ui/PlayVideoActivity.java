/*
 * Plays one video whose URL, size and isComplete flag come from intent extras, with the width and
 * height defaulting to 400. The screen closes from the back button, the back key, or any
 * MemberTipEvent posted on the default EventBus. Registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.lanroro.mobile.chinababy.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.model.MemberTipEvent;
import com.lanroro.mobile.chinababy.widget.CommonVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频播放页
 */
public class PlayVideoActivity extends BaseActivity {

    CommonVideoView videoView;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (CommonVideoView) findViewById(R.id.common_videoView);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intent = getIntent();
        videoView.setSize(intent.getIntExtra("width", 400), intent.getIntExtra("height", 400));
        videoView.setComplete(getIntent().getBooleanExtra("isComplete", false));
        videoView.start(intent.getStringExtra("player_url"));
        // The default bus holds this subscriber until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * 关闭这个Activity
     */
    @Subscribe
    public void onMemberTipEvent(MemberTipEvent memberTipEvent) {
        // Any MemberTipEvent closes the player, whatever the event holds.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles the configuration change itself instead of
        // being recreated.
        videoView.setFullScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the player; other keys fall through to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The back key event is reported as not consumed after finishing.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
