package com.lanroro.mobile.chinababy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Animated loading spinner.
 */
public class LoadingView extends ProgressBar {

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Spins without a progress value, whatever the layout attributes say.
		setIndeterminate(true);
	}
}
