/*
 * Builds a bottom sheet of stacked text buttons. create makes a BottomDialog, adds a vertical
 * container with 10dp top and bottom padding as its content and returns the wrapper. addButton
 * appends a centered, full-width button that runs its listener and then dismisses the dialog.
 * create must be used rather than the constructor, which only stores the context and leaves dlg
 * and container null. Builder methods return this so calls can be chained before show.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.commonlib.utils.ScreenUtils;
import com.lanroro.mobile.chinababy.R;

public class ButtonsGroupDialog {

    BottomDialog dlg;
    LinearLayout container;
    Context context;



    public static ButtonsGroupDialog create(Activity activity) {
        ButtonsGroupDialog cd = new ButtonsGroupDialog(activity);
        cd.dlg = BottomDialog.create(activity);
        cd.dlg.modal(false).negativeButton();
        cd.container = new LinearLayout(activity);
        cd.container.setOrientation(LinearLayout.VERTICAL);
        cd.dlg.setContentView(cd.container);
        cd.container.setPadding(0,  (int)ScreenUtils.dpToPx(activity, 10), 0,  (int)ScreenUtils.dpToPx(activity, 10));
        return cd;
    }


    ButtonsGroupDialog(Context cxt) {
        context = cxt;
    }

    public ButtonsGroupDialog setTitle(String t) {dlg.setTitle(t); return this;}
    public void show() { dlg.show(); }
    public void dismiss() { dlg.dismiss(); }

    public ButtonsGroupDialog addButton(String btnTitle, View.OnClickListener listener) {
        TextView btn = new TextView(context);
        btn.setText(btnTitle);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, (int) ScreenUtils.dpToPx(context, 8), 0, (int) ScreenUtils.dpToPx(context, 8));
        // setTextSize with a plain float uses sp units, so the text scales with the user's font
        // setting.
        btn.setTextSize(18);
        btn.setBackgroundResource(R.drawable.button_transparent);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dismiss, so it still sees the dialog open.
                listener.onClick(v);
                dlg.dismiss();
            }
        });
        // The width can only be set after addView, because until then the button has no
        // LinearLayout layout params to cast.
        container.addView(btn);
        ((LinearLayout.LayoutParams) btn.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }
}
