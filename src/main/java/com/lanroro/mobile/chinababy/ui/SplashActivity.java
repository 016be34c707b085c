package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.presenter.SplashPresenter;

/**
 * Launcher: restores the saved account, then goes on to the main or the verification screen.
 */
public class SplashActivity extends BaseActivity implements ISplashView {

    // time for the account requests' replies to arrive before the next screen is chosen
    private static final long SPLASH_DELAY_MS = 1500;

    private SplashPresenter presenter;
    /**
     * Created on the main thread, so toNext runs there.
     */
    private Handler handler = new Handler();
    private Runnable toNext = new Runnable() {
        @Override
        public void run() {
            presenter.toNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new SplashPresenter(this);
        // binds the helpers before any request is sent
        presenter.onCreate();
        presenter.getRecordedAccount();
        // A fixed delay: toNext runs after 1.5 s whether or not the replies have arrived.
        handler.postDelayed(toNext, SPLASH_DELAY_MS);
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPuse();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removed before the presenter is destroyed so a pending toNext cannot reach it.
        handler.removeCallbacks(toNext);
        presenter.onDestroy();
        super.onDestroy();
    }
}
