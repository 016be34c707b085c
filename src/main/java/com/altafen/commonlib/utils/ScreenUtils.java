/*
 * Converts dp to pixels using the given Context's display metrics. For example, 10 dp at density
 * 2.0 gives 20.0 px, unrounded.
 */
package com.altafen.commonlib.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
