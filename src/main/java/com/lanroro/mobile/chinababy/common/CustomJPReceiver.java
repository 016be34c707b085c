/*
 * Reacts to a push broadcast by posting an UpdateUnreadCountEvent on EventBus. Broadcasts that
 * arrive within 2000 ms of the last post are dropped.
 */
package com.lanroro.mobile.chinababy.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanroro.mobile.chinababy.model.UpdateUnreadCountEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomJPReceiver extends BroadcastReceiver {

	private long lastTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("yqy", "接受到推送=========");
		long currentTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first broadcast always posts. For example, a second
		// broadcast 1500 ms later is dropped, while one 2500 ms later posts again.
		if (currentTime - lastTime > 2000) {
			// 发送消息获取未读消息数量
			lastTime = currentTime;
			EventBus.getDefault().post(new UpdateUnreadCountEvent());
		}
	}
}
