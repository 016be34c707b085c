/*
 * Base activity that sets the shared activity_base layout, reports each activity start to the
 * Umeng PushAgent, and creates a single DialogManager per activity lazily.
 */
package com.lanroro.mobile.chinababy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.message.PushAgent;
import com.lanroro.mobile.chinababy.R;

public class BaseActivity extends FragmentActivity {
    private DialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Created on first use and then reused for the life of this activity.
     */
    public DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new DialogManager(this);
        }
        return dialogManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
