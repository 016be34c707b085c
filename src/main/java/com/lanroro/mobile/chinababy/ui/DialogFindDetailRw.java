/*
 * Shows one task's description for a given kid in a wider dialog without animation. A button
 * switches MainActivity to its first sub page and opens that kid's task, and another button closes
 * the dialog. Dialog's setup is reused, but the constructor swaps in this layout and width before
 * initDialog runs, an order that create keeps.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.MainActivity;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.model.KidInfoModel;

public class DialogFindDetailRw extends Dialog{
    private static final String Tag ="DialogFindDetailRw";
    /**
     * This field, not Dialog's, is read in the constructor below, because subclass fields are set
     * once super returns; a 1080-pixel screen gives a width of 896 pixels.
     */
    float DIALOG_WIDTH_FACTOR = 0.83F;
    /**
     * dialogWidth and rootView are set again after super, replacing Dialog's values, so that
     * initDialog builds the popup around this layout.
     */
    DialogFindDetailRw(final Activity activity,final int kid,final int taskIndex) {
        super(activity);
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWidth = (int) ((float) dm.widthPixels * DIALOG_WIDTH_FACTOR);

        rootView = LayoutInflater.from(context).inflate(R.layout.find_rengwu_detail, null, false);
        TextView view1 = (TextView)rootView.findViewById(R.id.text_wenan0);
        TextView view2 = (TextView)rootView.findViewById(R.id.text_wenan1);
        TextView textView2 = (TextView)rootView.findViewById(R.id.text_wenan2);
        textView2.setVisibility(View.VISIBLE);
        // Looks for the kid whose profile id equals kid; if none matches, the description keeps
        // the text it has in the layout.
        for (int i = 0; i < KidInfoModel.getInstence().infoList.size(); i++) {
            if (KidInfoModel.getInstence().infoList.get(i).kidProfile.kidId == kid) {
                // taskIndex has to be a valid position in that kid's tasksInStage.
                textView2.setText("" + KidInfoModel.getInstence().infoList.get(i).tasksInStage.get(taskIndex).taskDesc);
                break;
            }
        }

        rootView.findViewById(R.id.chakanrenwu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).gotoSubPage(MainActivity.INDEX_0);
                ((MainActivity)activity).toAssignItem(kid,taskIndex);
                // Closes through Dialog's dismiss after the activity has switched page and opened
                // the task.
                dismiss();
            }
        });

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
    public static DialogFindDetailRw create(Activity activity,int kidid,int taskIndex){
        final DialogFindDetailRw dlg = new DialogFindDetailRw(activity,kidid,taskIndex);
        dlg.initDialog();
        return dlg;
    }
    @Override
    void initDialog() {
        super.initDialog();
        // An animation style of 0 turns off the show and hide animation that Dialog's initDialog
        // set.
        window.setAnimationStyle(0);
    }
}
