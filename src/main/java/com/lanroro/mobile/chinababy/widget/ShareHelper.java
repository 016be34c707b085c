package com.lanroro.mobile.chinababy.widget;

import android.app.Activity;
import android.content.Intent;

import com.lanroro.mobile.chinababy.R;

/**
 * Opens the system share chooser with a short text naming the app.
 */
public class ShareHelper {

	private Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		// Without an activity nothing is shown.
		if (activity == null) {
			return;
		}
		String appName = activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, "我在用「" + appName + "」记录孩子的成长，快来看看吧！");
		// The chooser makes the user pick a target each time, even if one app was set as default.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
