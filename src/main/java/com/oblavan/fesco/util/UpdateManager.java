/*
 * A process-wide singleton for downloading an update. Calls must come in order: checkAppUpdate
 * stores the context, setUpdateUrl stores the URL and version, then showDownloadDialog creates the
 * target file and dialog and starts a background download. The download thread writes the file and
 * sends message codes to a main-looper Handler. That Handler updates the dialog, launches the
 * installer or shows a toast. The progress and interceptFlag fields are shared between the two
 * threads, and cancelling the dialog sets interceptFlag to stop the loop without installing.
 */
package com.oblavan.fesco.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用更新：在进度框中把新版本安装包下载到存储卡，完成后交给系统安装程序
 */
public class UpdateManager {

	/**
	 * These are message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	/**
	 * The instance is kept for the life of the process, so the context and URL stored by earlier
	 * calls are still there for showDownloadDialog.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	private String apkUrl;
	private String newVersion;
	private File apkFile;
	private ProgressDialog downloadDialog;
	/**
	 * Holds the last percent sent. The handler reads it when it handles DOWN_UPDATE, not when the
	 * message was sent.
	 */
	private int progress;
	private boolean interceptFlag;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 记下弹框所用的界面；调用处已由 /get-version 判断有新版本
	 */
	public void checkAppUpdate(Context context, boolean isShowMsg) {
		// Must run before showDownloadDialog, which builds the dialog from this context.
		this.mContext = context;
	}

	/**
	 * @param apkUrl     /get-version 的 update_url
	 * @param newVersion /get-version 的 version
	 * @param flag       调用处恒为 "1"
	 */
	public void setUpdateUrl(String apkUrl, String newVersion, String flag) {
		this.apkUrl = apkUrl;
		this.newVersion = newVersion;
	}

	/**
	 * 显示下载进度框并开始下载
	 */
	public void showDownloadDialog() {
		File dir = new File(Environment.getExternalStorageDirectory(), "fesco/update");
		dir.mkdirs();
		// For example, version 2.1 gives fesco_2.1.apk. Downloading the same version again
		// overwrites the file, because FileOutputStream truncates it.
		apkFile = new File(dir, "fesco_" + newVersion + ".apk");

		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				interceptFlag = true;
			}
		});
		downloadDialog.show();
		// Both fields are reset before the thread starts, so a repeat download begins at 0 and is
		// not cancelled at once.
		progress = 0;
		interceptFlag = false;
		new Thread(downApkRunnable).start();
	}

	/**
	 * Bound to the main looper, so dialog and toast calls run on the UI thread whichever thread
	 * sent the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				// Returns -1 when the server sends no length. The percent then stays 0 for the
				// whole download.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				int numread;
				// The cancel flag is checked before each read, so cancelling stops after the
				// current 1 KB chunk. The > 0 test ends the loop at end of stream, when read
				// returns -1.
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// For example, 1,024,000 of 2,000,000 bytes gives 51. The long multiplication
					// keeps large files from overflowing int.
					int percent = length > 0 ? (int) (count * 100L / length) : 0;
					// A message is sent only when the percent changes, so a known length produces
					// at most about 101 updates.
					if (percent != progress) {
						progress = percent;
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				// After a cancel no message is sent, and the partly written file stays on disk.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				Log.i("UpdateManager", e + "");
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	/**
	 * 交给系统安装程序
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the install start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
