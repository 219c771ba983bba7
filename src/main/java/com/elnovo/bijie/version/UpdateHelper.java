/*
 * Compares a server version code with a local one and, when the server's is higher, shows a
 * CustomDialog describing the update. Confirming starts and binds DownloadService, then passes it
 * the app name, a notice text, the URL and the save paths. The save paths are rebuilt from
 * external storage on each checkVersion call. desdroy cancels the download, unbinds, and stops the
 * service.
 */
package com.elnovo.bijie.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.Toast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.APPConfig;

import java.io.File;

public class UpdateHelper {
	
	private File apkFile;
	private String apkFilePath;
	private static final String TEXT=  "正在下载更新文件……";
	private Handler handler = new Handler() {

	};
	private AlertDialog.Builder builder;
	private Dialog dlgUpdate;
	private boolean showToast = true;
	private String versionCode = null;
	private String versionName = null;
	private String updateInfo = null;
	private ProgressDialog progressDlg;
	private Context context; 
	private String url;
	/**
	 * Static, so the flag from the most recently constructed helper applies to every instance. It
	 * picks the dialog wording and whether the dialog can be cancelled.
	 */
	public static boolean ifUpdate = false;
	
	private CustomDialog dialog = null;
	public UpdateHelper(boolean showToast,String url,boolean ifUpdate) {
		this.showToast = showToast;
		this.url = url;
		UpdateHelper.ifUpdate = ifUpdate;
	}

	public void checkVersion(Context context, String versionCode, String versionName, String updateInfo) {
		this.context = context;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.updateInfo = updateInfo;
		
		// Set here, before any dialog or binding, so the service receives the external-storage
		// path rather than the field defaults.
		SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+APPConfig.SAVE_PATH;
		SAVE_FILE_NAME = SAVE_PATH + APPConfig.SAVE_FILE_NAME;
		
		if (null == versionCode) {
			Toast.makeText(context, "版本号错误", Toast.LENGTH_SHORT).show();
		} else {
			// Both codes are compared as doubles, so a server code of "12" beats a local 11. A
			// non-numeric string throws NumberFormatException.
			double webVerCode = Double.parseDouble(versionCode);
			double verCode = SystemUtil.getVersionInt(context);
			// An equal or lower server code only shows a toast, and only when showToast is true.
			if (webVerCode <= verCode) {
				if (showToast) {
					Toast.makeText(context, "暂无版本更新", Toast.LENGTH_SHORT).show();
				}
			} else {
				checkUpdate();
			}
		}
	}
	
	private void checkUpdate() {
		String updateStr = null;
		if(ifUpdate){
			updateStr = "发现新版本！\n\n当前版本：" + VersionUtil.getVersionName(context) + "\n最新版本：" + versionName + "\n\n更新内容：" + updateInfo+"\n\n请立即更新";
		}else{
			updateStr = "发现新版本！\n\n当前版本：" + VersionUtil.getVersionName(context) + "\n最新版本：" + versionName + "\n\n更新内容：" + updateInfo+"\n\n是否立即更新？";
		}
		// The message is left-aligned with no title, and updateClick runs only when OK is tapped.
		dialog = new CustomDialog(context, updateStr, null, updateClick, Gravity.LEFT, ifUpdate);
		if(context!=null){
			dialog.show();
		}
	}

	private CustomDialog.CustomOnClickListener updateClick = new CustomDialog.CustomOnClickListener() {
		@Override
		public void click() {
			Intent it = new Intent(context,DownloadService.class);
			context.startService(it);
			context.bindService(it,conn, Context.BIND_AUTO_CREATE);
		}
	};
	

	private static String SAVE_PATH = "/sdcard/updateApk/";
	private static String SAVE_FILE_NAME = SAVE_PATH + "AppUpdate.apk";
	
	private boolean isBinded;
	private DownloadService.DownloadBinder binder;
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is kept for desdroy. The callback is registered before start so it is in
			// place once the download begins.
			binder = (DownloadService.DownloadBinder)service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start(context.getString(R.string.app_name),TEXT ,url,SAVE_PATH, SAVE_FILE_NAME);
		}
	};
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {
			if("finish".equals(result)){
				
			}
		}
	};

	public void desdroy() {
		if(binder!=null){
			binder.cancel();
			binder.cancelNotification();
		}
		// The service is unbound only if the connection was established, and stopped only when the
		// binder reports it was canceled.
		if(isBinded){
			System.out.println(" onDestroy   unbindservice");
			context.unbindService(conn);
		}
		if(binder!=null&&binder.isCanceled()){
			System.out.println(" onDestroy  stopservice");
			Intent it = new Intent(context,DownloadService.class);
			context.stopService(it);
		}
		
	}

	

	private boolean isSdCardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public interface ICallbackResult{
		public void OnBackResult(Object result);
	}
}
