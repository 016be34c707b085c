/*
 * An ImageView whose background plays a frame animation. doAgain starts it, and reset loads a
 * fresh copy without starting it. setFinish swaps in a single still frame and drops the animation,
 * so the next doAgain reloads it.
 */
package com.lanroro.mobile.chinababy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanroro.mobile.chinababy.R;

public class AgainView extends ImageView {

	private AnimationDrawable anim;

	public AgainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public AgainView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AgainView(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		// Adopts an AnimationDrawable set as the background in XML; any other background leaves
		// anim null until doAgain loads one.
		Drawable background = getBackground();
		if (background != null && background instanceof AnimationDrawable) {
			anim = (AnimationDrawable) background;
		}
	}

	public void doAgain() {
		if (anim == null) {
			setBackground(getResources().getDrawable(R.drawable.anim_again));
			anim = (AnimationDrawable) getBackground();
		}
		// Skipping start while the animation runs keeps repeated calls from restarting the
		// sequence.
		if (!anim.isRunning()) {
			anim.start();
		}
	}

	public void reset() {
		setBackground(getResources().getDrawable(R.drawable.anim_again));
		anim = (AnimationDrawable) getBackground();
	}

	public void setFinish() {
		setBackground(getResources().getDrawable(R.drawable.again_00015));
		anim = null;
	}
}
