package com.lanroro.mobile.chinababy.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanroro.mobile.chinababy.R;

/**
 * Like button whose background is the like animation; AnimUtil.doLikeAnim starts it.
 */
public class LikeView extends ImageView {

	public LikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Every constructor chains here, so each instance gets the animation background.
		init();
	}

	public LikeView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LikeView(Context context) {
		this(context, null);
	}

	private void init() {
		// the background must be an AnimationDrawable, whatever the layout gave
		if (!(getBackground() instanceof AnimationDrawable)) {
			setBackgroundDrawable(getResources().getDrawable(R.drawable.anim_like));
		}
	}
}
