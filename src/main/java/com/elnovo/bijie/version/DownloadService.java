/*
 * Runs a single file download on a background thread and reports it through one progress
 * notification. The updater binds, registers a callback and calls DownloadBinder.start. Progress
 * updates replace the same notification until it reads 下载完成. Cancelling is cooperative: cancel
 * sets a flag that the next progress report turns into an exception, which removes the
 * notification without the failure broadcast. Success calls the callback with "finish". Every run
 * ends with stopSelf.
 */
package com.elnovo.bijie.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnovo.bijie.common.config.APPConfig;

/**
 * 下载更新文件的服务：UpdateHelper 绑定后通过 DownloadBinder 开始下载，通知栏显示进度
 */
public class DownloadService extends Service {
	/**
	 * A single fixed id, so each progress update replaces the previous notification rather than
	 * adding one.
	 */
	private static final int NOTIFY_ID = 0;
	private final DownloadBinder binder = new DownloadBinder();
	private NotificationManager mNotificationManager;
	private UpdateHelper.ICallbackResult callback;
	/**
	 * Written from the binder caller's thread and read on the download thread, hence volatile.
	 */
	private volatile boolean canceled;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		public void addCallback(UpdateHelper.ICallbackResult callback) {
			// Only one callback is kept; a later call replaces the earlier one.
			DownloadService.this.callback = callback;
		}

		/** 下载 url 到 saveFile（完整路径），saveDir 为其所在目录 */
		public void start(final String title, final String text, final String url, String saveDir, final String saveFile) {
			// Reset on every start, so an earlier cancel does not abort a new download.
			canceled = false;
			new Thread() {
				@Override
				public void run() {
					try {
						HttpUtils.download(url, saveFile, HttpUtils.getHttpClient(), new HttpUtils.DownPrecentListener() {
							@Override
							public void precent(int p) {
								// Throwing is the only way to stop the transfer from inside the
								// listener; it unwinds to the catch below.
								if (canceled) {
									throw new RuntimeException("canceled");
								}
								notifyProgress(title, text, p);
							}
						});
						notifyProgress(title, "下载完成", 100);
						if (callback != null) {
							callback.OnBackResult("finish");
						}
					} catch (RuntimeException e) {
						cancelNotification();
						// A cancel is silent; any other runtime failure, including one from the
						// download itself, sends APPConfig.UPDATE_FAIL.
						if (!canceled) {
							sendBroadcast(new Intent(APPConfig.UPDATE_FAIL));
						}
					}
					// Runs after success and failure alike, so the service stops once the thread
					// ends.
					stopSelf();
				}
			}.start();
		}

		public void cancel() {
			canceled = true;
		}

		public void cancelNotification() {
			mNotificationManager.cancel(NOTIFY_ID);
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	private void notifyProgress(String title, String text, int progress) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(text)
				.setProgress(100, progress, false)
				.build();
		// Must be posted after onCreate has set mNotificationManager.
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
