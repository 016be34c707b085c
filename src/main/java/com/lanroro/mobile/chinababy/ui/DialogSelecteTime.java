/*
 * Shows a full-screen picker with five durations. Choosing one stores a lock-until time in
 * preferences under Config.LIGHT_SUODING_TIME, shows a toast with the minute count and then calls
 * the OnChooseItemClickListener. The close button only dismisses. Build it with create so that
 * initDialog sets up the window.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;

public class DialogSelecteTime extends Dialog implements View.OnClickListener{
	float DIALOG_WIDTH_FACTOR = 1f;
	OnChooseItemClickListener listener; 
	DialogSelecteTime(Activity activity) {
		super (activity);
		DisplayMetrics dm = new DisplayMetrics ();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A factor of 1 makes dialogWidth the full screen width.
		dialogWidth = (int)((float)dm.widthPixels * DIALOG_WIDTH_FACTOR);
		rootView = LayoutInflater.from (context).inflate (R.layout.selecttime_dialog, null, false);
		rootView.findViewById(R.id.id5).setOnClickListener(this);
		rootView.findViewById(R.id.id10).setOnClickListener(this);
		rootView.findViewById(R.id.id15).setOnClickListener(this);
		rootView.findViewById(R.id.id20).setOnClickListener(this);
		rootView.findViewById(R.id.id30).setOnClickListener(this);
		rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public static DialogSelecteTime create(Activity activity) {
		DialogSelecteTime dlg = new DialogSelecteTime (activity);
		dlg.initDialog ();
		return dlg;
	}
	void initDialog() {
		// Assigns window directly as a full-screen PopupWindow around rootView instead of calling
		// super.initDialog.
		window = new PopupWindow (rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAnimationStyle (0);
	}

	@Override
	public void onClick(View v) {
		// The default of 5 is what the toast shows if an id outside the five cases arrives; in
		// that case nothing is stored, but the toast and the listener still run.
		int minit = 5;
		switch (v.getId()) {
		case R.id.id5:
			minit = 5;
			// The stored value is an absolute time: now plus minutes × 60 × 1000 ms, here 300*1000
			// = 300000 ms for 5 minutes.
			PreferencesUtils.putLong(context, Config.LIGHT_SUODING_TIME, System.currentTimeMillis()+300*1000);
			dismiss();
			break;

		case R.id.id10:
			minit = 10;
			PreferencesUtils.putLong(context, Config.LIGHT_SUODING_TIME, System.currentTimeMillis()+600*1000);
			dismiss();
			break;

		case R.id.id15:
			minit = 15;
			// 15 minutes gives 900000 ms, so a click at time T stores T+900000.
			PreferencesUtils.putLong(context, Config.LIGHT_SUODING_TIME, System.currentTimeMillis()+900*1000);
			dismiss();
			break;

		case R.id.id20:
			minit = 20;
			PreferencesUtils.putLong(context, Config.LIGHT_SUODING_TIME, System.currentTimeMillis()+1200*1000);
			dismiss();
			break;

		case R.id.id30:
			minit = 30;
			PreferencesUtils.putLong(context, Config.LIGHT_SUODING_TIME, System.currentTimeMillis()+1800*1000);
			dismiss();
			break;

		default:
			break;
		}
		ToastUtils.show(context, minit+"分钟之内不能点亮任务");
		if(listener != null) {
			// Called after the preference is written, so the listener sees the new lock time; its
			// boolean result is not used here.
			listener.onClick();
		}
		this.dismiss();
	}
	
	public void setChooseItem(OnChooseItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnChooseItemClickListener {
		boolean onClick();
	}
}
