package com.lanroro.mobile.chinababy.widget.gallery;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per banner page; the current one is marked.
 */
public class IndicatorContainer extends LinearLayout {

	private static final int COLOR_SELECTED = 0xffffffff;
	/**
	 * Same white at about half alpha.
	 */
	private static final int COLOR_NORMAL = 0x80ffffff;
	private static final int DOT_DP = 6;
	private static final int DOT_MARGIN_DP = 3;

	private int selected;

	public IndicatorContainer(Context context) {
		this(context, null);
	}

	public IndicatorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Rebuilds the dots and moves the mark back to the first one.
	 */
	public void setNum(int num) {
		removeAllViews();
		int size = dp(DOT_DP);
		int margin = dp(DOT_MARGIN_DP);
		for (int i = 0; i < num; i++) {
			View dot = new View(getContext());
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
		selected = 0;
		updateDots();
	}

	// marks the dot at index as current
	public void setSelectedIndex(int index) {
		// An index outside 0..num-1 leaves no dot marked.
		selected = index;
		updateDots();
	}

	private void updateDots() {
		for (int i = 0; i < getChildCount(); i++) {
			// Each dot gets its own drawable, so the colours stay separate.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
			getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	/**
	 * Truncates; e.g. 6 dp at density 1.5 gives 9 px.
	 */
	private int dp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
