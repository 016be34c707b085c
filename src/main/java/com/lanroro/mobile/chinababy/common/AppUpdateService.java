/*
 * Downloads an APK from the "url" extra of the start intent into a chinababy folder on external
 * storage and shows progress in a custom notification. It also posts Update events on EventBus for
 * other subscribers. The OkHttp callback thread only sends Messages, and MyHandler on the start
 * thread's looper applies them by what code: 0 shows a toast, 1 marks failure, 2 installs the file
 * through AppManager.Instanll, 3 updates the percent, and 4 removes the notification. The service
 * stops itself after a failure or an install.
 */
package com.lanroro.mobile.chinababy.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanroro.mobile.chinababy.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateService extends Service {
	public final static String LOAD_PROCESS = "load_process";

	private RemoteViews views;
	private NotificationManager nm;
	private Notification nt;
	/**
	 * Holds the last percent that was reported. It throttles progress messages and sets where the
	 * bar freezes on failure.
	 */
	private int download_precent = 0;
	private File tempFile = null;
	/**
	 * Every notify and cancel call uses this id, so they all act on the same notification.
	 */
	private int notificationId = 1234;
	private OkHttpClient mOkHttpClient = new OkHttpClient();

	private MyHandler handler;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 新建一个Notification
		nt = new Notification();
		nt.icon = R.mipmap.ic_launcher;
		nt.tickerText = "下载更新";
		nt.when = System.currentTimeMillis();
		nt.defaults = Notification.DEFAULT_LIGHTS;

		views = new RemoteViews(this.getPackageName(), R.layout.app_update);
		nt.contentView = views;
		nm.notify(notificationId, nt);

		// Service callbacks run on the main thread, so this handler moves all RemoteViews and
		// notification changes off the OkHttp thread and back onto it.
		handler = new MyHandler(Looper.myLooper(),this);

		// Shows 0% before any bytes arrive.
		Message message = handler.obtainMessage(3, 0);
		handler.sendMessage(message);

		try {
			final String apkUrl = intent.getStringExtra("url");
			if (apkUrl == null) {
				throw new IllegalArgumentException("no url");
			}
			doLoadDownApk(apkUrl);
		} catch (Exception e) {
			// 没有下载地址：更新失败
			handler.sendMessage(handler.obtainMessage(1, ""));
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The thread only enqueues the call, and OkHttp runs the request and onResponse on its own
	 * dispatcher thread.
	 */
	public void doLoadDownApk(final String url) {
		// 开一个线程下载，结束掉自己
		new Thread() {
			public void run() {
				Request request = new Request.Builder().url(url).build();
				mOkHttpClient.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendMessage(handler.obtainMessage(1, ""));
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						InputStream is = null;
						byte[] buf = new byte[1024];
						FileOutputStream fileOut = null;
						int len = 0;
						BufferedInputStream bis = null;
						try {
							if (!response.isSuccessful()) {
								throw new IOException("HTTP " + response.code());
							}
							is = response.body().byteStream();
							long total = response.body().contentLength();
							File rootFile = new File(
									Environment.getExternalStorageDirectory(),
									"/chinababy");
							if(!rootFile.exists()&&!rootFile.isDirectory()){
								rootFile.mkdir();
							}
							tempFile = new File(
									Environment.getExternalStorageDirectory(),
									"/chinababy/" + url.substring(url.lastIndexOf("/") + 1));

							if (tempFile.exists()) {
								tempFile.delete();
							}

							tempFile.createNewFile();
							fileOut = new FileOutputStream(tempFile);
							bis = new BufferedInputStream(is);
							BufferedOutputStream bos = new BufferedOutputStream(
									fileOut);
							long sum = 0;
							while ((len = is.read(buf)) != -1) {
								bos.write(buf, 0, len);
								sum += len;
								// total is the Content-Length. For example, sum 3,000,000 of total
								// 10,000,000 gives 30.
								int precent = (int)((sum*1.0f/total)*100);
								// A message is sent only when the percent has risen by at least 3
								// points. If the last reported value was 30, then 32 sends nothing
								// and 33 sends an update.
								if (precent - download_precent >= 3) {
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = precent;
									handler.sendMessage(msg);
									download_precent = precent;
									EventBus.getDefault().post(new Update(precent));
								}
							}
							bos.flush();
							bos.close();
							fileOut.flush();
							fileOut.close();
							is.close();
							bis.close();
							// The saved file travels in msg.obj to case 2, which casts it back to
							// File for install.
							Message message = handler.obtainMessage(2, tempFile);
							handler.sendMessage(message);
						} catch (Exception e) {
							// 读取异常
							Message message = handler.obtainMessage(1, "");
							handler.sendMessage(message);
						} finally {
							// 关闭流
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
							if (fileOut != null) {
								try {
									fileOut.close();
								} catch (IOException e) {
								}
							}
							if (bis != null) {
								try {
									bis.close();
								} catch (IOException e) {
								}
							}
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Reads the shared views, nt and nm fields, so it can only work after onStartCommand has set
	 * them.
	 */
	class MyHandler extends Handler{
		private Context context;
		
		public MyHandler(Looper looper,Context c){
			super(looper);
			this.context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null)
			switch (msg.what){
				case 0:
					 Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					 break;
				// The bar stays at the last reported percent instead of being reset.
				case 1:
					// 下载应用失败
					views.setTextViewText(R.id.update_tvProcess, "更新失败");
					views.setProgressBar(R.id.update_pbDownload, 100,
							download_precent, false);
					nt.contentView = views;
					nm.notify(notificationId, nt);

					stopSelf();
					break;
				// The final 100% state is posted and then cancelled at once, so the notification
				// disappears before the installer opens.
				case 2:
					// 下载完成，安装应用
					views.setTextViewText(R.id.update_tvProcess, "已下载100%");
					views.setProgressBar(R.id.update_pbDownload, 100, 100, false);
					nt.contentView = views;
					nm.notify(notificationId, nt);
					nm.cancel(notificationId);

					AppManager.Instanll((File)msg.obj, context);
					stopSelf();
					break;
				// msg.obj must be an Integer here because it is cast for the progress bar.
				case 3:
					views.setTextViewText(R.id.update_tvProcess, "已下载" + msg.obj + "%");
					views.setProgressBar(R.id.update_pbDownload, 100, (Integer) msg.obj,
							false);
					nt.contentView = views;
					nm.notify(notificationId, nt);
					break;
				case 4:
					nm.cancel(notificationId);
					break;
				}
		}
	}
	
	/**
	 * Carries the download percent to EventBus subscribers and is posted in step with each
	 * throttled progress message.
	 */
	public class Update{
		private int progress;

		public Update() {
		}
		
		public Update(int progress){
			this.progress = progress;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}
}
