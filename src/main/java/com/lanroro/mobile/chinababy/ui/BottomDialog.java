/*
 * Dialog variant sized to a share of the screen width using the widget_bottomdialog layout. create
 * builds it, then calls initDialog, so the size and root view are set before the shared setup
 * runs.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.lanroro.mobile.chinababy.R;

public class BottomDialog extends Dialog {

    /**
     * Field initializers run before the constructor body, so the constructor always sees 1.0 here,
     * e.g. 1080 px wide gives dialogWidth 1080.
     */
    float DIALOG_WIDTH_FACTOR = 1.0f;

    BottomDialog(Activity activity) {
        super(activity);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWidth = (int)(dm.widthPixels * DIALOG_WIDTH_FACTOR);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_bottomdialog, null, false);
    }

    public static BottomDialog create(Activity activity) {
        BottomDialog dlg = new BottomDialog(activity);
        dlg.initDialog();
        return dlg;
    }

    @Override
    void initDialog() {
        // Base setup runs first, so the animation style set next is the one that stays.
        super.initDialog();
        window.setAnimationStyle(0);
    }
}
