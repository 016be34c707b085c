/*
 * An ImageView whose background plays a frame animation once triggered. doLight starts it, and
 * reset loads a fresh copy that is not started. setFinish shows a single still frame, drops the
 * animation and disables the view.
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

@SuppressWarnings("unused")
public class LightView extends ImageView {

	private AnimationDrawable anim;

	public LightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public LightView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightView(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		// Adopts an AnimationDrawable background from XML; otherwise anim stays null until doLight
		// loads anim_light.
		Drawable background = getBackground();
		if (background != null && background instanceof AnimationDrawable) {
			anim = (AnimationDrawable) background;
		}
	}

	public void doLight() {
		if (anim == null) {
			setBackground(getResources().getDrawable(R.drawable.anim_light));
			anim = (AnimationDrawable) getBackground();
		}
		// Checking isRunning keeps repeated calls from restarting the sequence.
		if (!anim.isRunning()) {
			anim.start();
		}
	}

	public void reset() {
		setBackground(getResources().getDrawable(R.drawable.anim_light));
		anim = (AnimationDrawable) getBackground();
	}

	public void setFinish() {
		setBackground(getResources().getDrawable(R.drawable.light_00015));
		// Nothing in this class re-enables the view, so it stays disabled after a later reset or
		// doLight.
		setEnabled(false);
		anim = null;
	}
}
