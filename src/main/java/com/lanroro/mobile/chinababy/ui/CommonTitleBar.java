/*
 * Builds a title bar in code as a RelativeLayout. It holds two full-height FrameLayout slots
 * pinned to the left and right edges and a single-line TextView centred in the bar. Callers fill a
 * slot with an image button or an inflated layout, and each call clears that slot first. Callers
 * can also restyle the title and the background. The title is centred on the whole bar, regardless
 * of how wide the slots are.
 */
package com.lanroro.mobile.chinababy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.util.DensityUtil;

/**
 * Title bar with a centred title and a left and a right slot. Its children are built in code;
 * by default it has no back button.
 */
public class CommonTitleBar extends RelativeLayout {

    /**
     * Opaque dark grey in ARGB, used until setTitlte is called with a colour.
     */
    private static final int DEFAULT_TITLE_COLOR = 0xff333333;
    private static final int DEFAULT_TITLE_SIZE_SP = 18;

    private TextView titleView;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;

    public CommonTitleBar(Context context) {
        // Passes null attrs so the code and XML constructors share init.
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Children are added in the order left slot, right slot, title. The title is therefore
        // drawn above both slots where they overlap.
        leftLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(leftLayout, leftParams);

        rightLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(rightLayout, rightParams);

        titleView = new TextView(context);
        titleView.setTextColor(DEFAULT_TITLE_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TITLE_SIZE_SP);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not between the slots, so the title stays at the exact middle
        // whatever the slots hold.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitlte(String title) {
        titleView.setText(title);
    }

    /**
     * The size is in sp like the default, so it scales with the user's font setting.
     */
    public void setTitlte(String title, int textColor, int textSizeSp) {
        titleView.setText(title);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public void setBg(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through Resources.
        setBackgroundColor(getResources().getColor(colorRes));
    }

    // puts an image button into the left slot, replacing what was there
    public void setLeftBtn(int drawableRes, View.OnClickListener listener) {
        leftLayout.removeAllViews();
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawableRes);
        button.setScaleType(ImageView.ScaleType.CENTER);
        // 12 dp of side padding widens the clickable area. At density 3, dp2px gives (int)(36 +
        // 0.5) = 36 px.
        int pad = DensityUtil.dp2px(12);
        button.setPadding(pad, 0, pad, 0);
        button.setOnClickListener(listener);
        // The button fills the slot's height, and the CENTER scale type keeps the icon at its
        // natural size in the middle.
        leftLayout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }

    // inflates the layout into the left slot, replacing what was there
    public void setLeftLayout(int layoutRes) {
        leftLayout.removeAllViews();
        // With attachToRoot true, the inflated views go straight into the slot, and the slot's
        // FrameLayout params apply to the layout's root.
        LayoutInflater.from(getContext()).inflate(layoutRes, leftLayout, true);
    }

    // inflates the layout into the right slot, replacing what was there
    public void setRightLayout(int layoutRes) {
        rightLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, rightLayout, true);
    }
}
