package com.lanroro.mobile.chinababy.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen width and dp conversion from the system display metrics, usable without a Context.
 */
public class DensityUtil {

	private DensityUtil() {
	}

	private static DisplayMetrics getMetrics() {
		// Needs no Context: these are the system's metrics, not any activity's.
		return Resources.getSystem().getDisplayMetrics();
	}

	// screen width in px
	public static int getWidth() {
		return getMetrics().widthPixels;
	}

	public static int dp2px(float dp) {
		// +0.5f rounds to nearest: 1 dp at density 1.5 gives 1.5 + 0.5 = 2 px.
		return (int) (dp * getMetrics().density + 0.5f);
	}
}
