/*
 * Static helpers that play a view's preset animations: a scale tween loaded from resources, or the
 * frame animation already set as the view's background.
 */
package com.lanroro.mobile.chinababy.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanroro.mobile.chinababy.R;

public class AnimUtil {

	public static void doBtnScaleAnim(Context context, View view) {
		if (context == null || view == null) return;

		Animation a = AnimationUtils.loadAnimation(context, R.anim.btn_scale);
		view.startAnimation(a);
	}

	/**
	 * The view's background must be an AnimationDrawable or the cast throws; a null view is
	 * ignored.
	 */
	public static void doLikeAnim(View view) {
		if (view != null) {
			AnimationDrawable anim = (AnimationDrawable) view.getBackground();
			anim.start();
		}
	}
}
