/*
 * Lifecycle hooks that each presenter implements; BabyPresenter binds its handler in onCreate and
 * onResume and unbinds it in onPuse.
 */
package com.lanroro.mobile.chinababy.presenter;

/**
 * Activity基类声明周期
 */
public abstract class BaseActivityPresenter {

    public abstract void onCreate();

    public abstract void onStart();


    public abstract void onStop();
    public abstract void onDestroy();

    public abstract void onResume();
    public abstract void onPuse();

}
