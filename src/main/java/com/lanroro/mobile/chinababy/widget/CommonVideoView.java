package com.lanroro.mobile.chinababy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanroro.mobile.chinababy.model.MemberTipEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Lesson video player. A video not set complete plays only its first PREVIEW_MS, then stops and
 * posts MemberTipEvent; the caller decides completeness.
 */
public class CommonVideoView extends FrameLayout {

	/**
	 * Stops at the first check at or past 30000 ms; with 500 ms checks, playback can run up to
	 * about 30.5 s.
	 */
	private static final int PREVIEW_MS = 30 * 1000;
	private static final long CHECK_INTERVAL_MS = 500;

	private VideoView videoView;
	private Handler handler = new Handler();
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean complete;
	private boolean tipPosted;

	private Runnable previewCheck = new Runnable() {
		@Override
		public void run() {
			// Ends the polling chain once the video is set complete mid-play or the tip was
			// already posted.
			if (complete || tipPosted) {
				return;
			}
			if (videoView.getCurrentPosition() >= PREVIEW_MS) {
				endPreview();
			} else {
				handler.postDelayed(this, CHECK_INTERVAL_MS);
			}
		}
	};

	public CommonVideoView(Context context) {
		this(context, null);
	}

	public CommonVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		MediaController controller = new MediaController(context);
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// a video shorter than the preview ends the preview too
				if (!complete) {
					endPreview();
				}
			}
		});
	}

	// size of the inline (portrait) area
	public void setSize(int w, int h) {
		width = w;
		height = h;
		// Applies the new size at once, in the current orientation.
		setFullScreen();
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void start(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Lets each new video post its own tip.
		tipPosted = false;
		// Keeps a single polling chain when start is called again before the last check ran.
		handler.removeCallbacks(previewCheck);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		// A complete video is never polled, so it plays to the end.
		if (!complete) {
			handler.postDelayed(previewCheck, CHECK_INTERVAL_MS);
		}
	}

	// fills the screen in landscape, uses the set size in portrait
	public void setFullScreen() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// No params yet, before the view is added to a parent; these become its first.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = width;
			lp.height = height;
		}
		setLayoutParams(lp);
	}

	/**
	 * Both the poll and the completion listener call this; the flag keeps the event to one post
	 * per start.
	 */
	private void endPreview() {
		if (tipPosted) {
			return;
		}
		tipPosted = true;
		handler.removeCallbacks(previewCheck);
		videoView.pause();
		EventBus.getDefault().post(new MemberTipEvent());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the poll before the player is released, so no check reads a stopped player.
		handler.removeCallbacks(previewCheck);
		videoView.stopPlayback();
		super.onDetachedFromWindow();
	}
}
