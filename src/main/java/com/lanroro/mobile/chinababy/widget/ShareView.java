package com.lanroro.mobile.chinababy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * One-time hint pointing at the share icon; doShare nudges it a few times.
 */
public class ShareView extends TextView {

	private static final long ANIM_DURATION_MS = 300;
	private static final int ANIM_REPEAT = 5;

	public ShareView(Context context) {
		this(context, null);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only a view with no text from the layout gets the default hint.
		if (TextUtils.isEmpty(getText())) {
			setText("点这里，分享给好友");
		}
		setGravity(Gravity.CENTER);
	}

	public void doShare() {
		float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		// Moves up by 6 dp, e.g. 12 px at density 2.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -offset);
		anim.setDuration(ANIM_DURATION_MS);
		anim.setRepeatMode(Animation.REVERSE);
		// 1 run plus 5 repeats makes 6 runs of 300 ms (1.8 s). With REVERSE, the sixth run goes
		// back, so the view ends where it started. An even ANIM_REPEAT would leave it raised.
		anim.setRepeatCount(ANIM_REPEAT);
		startAnimation(anim);
	}
}
