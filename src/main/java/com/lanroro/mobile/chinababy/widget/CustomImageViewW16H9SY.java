/*
 * An ImageView that pins its minimum and maximum size to the screen width minus 20dp and a height
 * of 9/16 of that, the same box CustomCoverView gives its banner.
 */
package com.lanroro.mobile.chinababy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanroro.mobile.chinababy.util.DensityUtil;

@SuppressWarnings("unused")
public class CustomImageViewW16H9SY extends ImageView {

	public CustomImageViewW16H9SY(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initUi(Context context) {
		// Integer division truncates: a 1020-pixel width gives 9180/16 = 573.
		setMaxHeight((DensityUtil.getWidth() - DensityUtil.dp2px(20)) * 9 / 16);
		setMinimumHeight((DensityUtil.getWidth() - DensityUtil.dp2px(20)) * 9 / 16);
		setMinimumWidth(DensityUtil.getWidth() - DensityUtil.dp2px(20));
		setMaxWidth(DensityUtil.getWidth() - DensityUtil.dp2px(20));
	}
}
