/*
 * Shows the settings screen, where one click listener sends each row tap to navigation, cache
 * clearing, an update check or logout. The update check reads the installed versionName and posts
 * it to the server's /get-version endpoint. If the reply reports an update, the callback stores
 * the download URL and new version in fields and shows a confirm dialog. Confirming goes through
 * getPower's runtime-permission check, either directly or via onRequestPermissionsResult, to
 * downLoadApk. downLoadApk hands those stored fields to UpdateManager. finish is overridden so
 * every exit path also calls appContext.activity_out.
 */
package com.oblavan.fesco.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.ZyDialog;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SystemSetActivity extends Activity {
	private LinearLayout back, account, msg, clear, protocol, out, about,checkUpdate;
	private AppContext appContext;
	/**
	 * Both stay null until a /get-version reply with isupdate equal to "1" arrives; downLoadApk
	 * reads them later, so they carry data across the dialog and the permission request.
	 */
	private String newVersion,updateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set);

		appContext = (AppContext) getApplication();

		// initView must run first: initEvent attaches listeners to the fields it fills, and they
		// are null before that.
		initView();
		initEvent();
		initData();
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Each navigation case calls appContext.activity_in right after startActivity, which
			// pairs with the activity_out call in finish.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.sys_set_account:// 我的账号
				intent = new Intent(SystemSetActivity.this, MyAccountActivity.class);
				startActivity(intent);
				appContext.activity_in(SystemSetActivity.this);
				break;

			case R.id.sys_set_clear:
				// The toast appears only when clearAllCache returns true; on false the tap shows
				// nothing.
				if (appContext.lruCache.clearAllCache()) {
					Toast.makeText(SystemSetActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.sys_set_check_update://检查更新
				checkUpdate();
				break;

			case R.id.sys_set_about:// 关于我们
				intent = new Intent(SystemSetActivity.this, AboutActivity.class);
				startActivity(intent);
				appContext.activity_in(SystemSetActivity.this);
				break;

			case R.id.sys_set_protocol:// 用户协议
				intent = new Intent(SystemSetActivity.this, UserProtocolActivity.class);
				startActivity(intent);
				appContext.activity_in(SystemSetActivity.this);
				break;

			case R.id.sys_out:// 注销账号
				quit();
				break;
			}
		}
	};

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		account = (LinearLayout) findViewById(R.id.sys_set_account);
		msg = (LinearLayout) findViewById(R.id.sys_set_message);
		clear = (LinearLayout) findViewById(R.id.sys_set_clear);
		protocol = (LinearLayout) findViewById(R.id.sys_set_protocol);
		out = (LinearLayout) findViewById(R.id.sys_out);
		about = (LinearLayout) findViewById(R.id.sys_set_about);
		checkUpdate = (LinearLayout) findViewById(R.id.sys_set_check_update);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		account.setOnClickListener(buttonListener);
		clear.setOnClickListener(buttonListener);
		protocol.setOnClickListener(buttonListener);
		out.setOnClickListener(buttonListener);
		about.setOnClickListener(buttonListener);
		checkUpdate.setOnClickListener(buttonListener);
	}

	public void initData() {

	}

	public void checkUpdate(){
		// If the package lookup throws, the empty catch leaves version null, and that null is the
		// only signal that sends the code to the failure toast below.
		String version = null;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		if (version == null) {
			Toast.makeText(this, "检查版本失败", Toast.LENGTH_SHORT).show();
		}else {
			Log.i("banbenhao",version+"");
			String url = AppContext.HOSTNAME_PORT + "/get-version";
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("Version",version);
			VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
				@Override
				public void getStringData(String result) {
					Log.i("banbenhao",result+"");
					try {
						JSONObject jsonObjectData = new JSONObject(result).getJSONObject("data");
						// Only the exact string "1" means an update is available; any other value
						// shows the up-to-date toast. A missing data object, missing keys or a
						// reply that is not JSON all land in the catch and show the failure toast.
						if (jsonObjectData.getString("isupdate").equals("1")) {
							updateUrl = jsonObjectData.getString("update_url");
							newVersion = jsonObjectData.getString("version");
							showUpdateHint();
						}else{
							Toast.makeText(SystemSetActivity.this,"已是最新版本",Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(SystemSetActivity.this, "检查版本失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void getBitmapData(Bitmap bitmap) {}
				@Override
				public void errorMsg(String msg) {
					Toast.makeText(SystemSetActivity.this, "检查版本失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void showUpdateHint(){
		// Both buttons dismiss the dialog, but only the yes button continues to getPower.
		final ZyDialog zyDialog = new ZyDialog(this, R.style.MyDialog, R.layout.update_hint);
		zyDialog.setNoOnclickListener(null, new ZyDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				zyDialog.dismiss();
			}
		});
		zyDialog.setYesOnclickListener(null, new ZyDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				getPower();
				zyDialog.dismiss();
			}
		});
		zyDialog.show();
	}

	/**
	 * Below API 23 no runtime request is made and the download starts at once. Otherwise the
	 * method collects whichever of the two permissions are still missing. With none missing it
	 * downloads now; with some missing it requests them, and onRequestPermissionsResult resumes
	 * the flow.
	 */
	public void getPower(){
		//动态权限检查
		List<String> permissionsList = new ArrayList<>();//没有授权的权限
		//权限检查
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//下面是两个对应的动态权限
			//电话
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(Manifest.permission.READ_PHONE_STATE);
			}
			//写入存储权限
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (permissionsList.size()!=0){
				// Request code 100 must match the check in onRequestPermissionsResult, or the
				// download never resumes.
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),100);
			}else {
				downLoadApk();
			}
		}else {
			downLoadApk();
		}
	}

	public void downLoadApk(){
		//开始下载及检查更新
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		UpdateManager.getUpdateManager().setUpdateUrl(updateUrl,newVersion,"1");
		UpdateManager.getUpdateManager().showDownloadDialog();
	}

	private int count = 0;

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// count is used only in the log line that follows.
		count++;
		Log.e("test","onRequestPermissionsResult:" + count);
		if (requestCode == 100) {
			// An empty grantResults is skipped. The method re-checks both permissions instead of
			// reading grantResults, so the download starts only when both are currently granted;
			// if either is denied, nothing is shown.
			if (grantResults.length > 0) {
				//两个对应的权限都已同意
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
					downLoadApk();
				}
			}
		}
	}

	private void quit() {
		// Logout clears the stored pwd and wxid and calls saveLoginDown. It then resets the static
		// TOKEN to "UnLogin" and asks the shared pager adapter to refresh before closing.
		appContext.sharedPreUtil.saveToSharedSmall("pwd", "");
		appContext.sharedPreUtil.saveToSharedSmall("wxid", "");
		appContext.saveLoginDown();
		AppContext.TOKEN = "UnLogin";
		AppContext.viewPageAdapter.notifyDataSetChanged();
		finish();
	}

	@Override
	public void finish() {
		// Overriding finish means the back row, logout and any other finish call all run
		// activity_out.
		super.finish();
		appContext.activity_out(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent calls in onResume and onPause are paired so the analytics library sees
		// each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
