/*
 * Edits the user's name, sex and avatar, then saves them to the server. Stored values are loaded
 * from shared preferences at start. checkFull colours the save label and decides whether saving
 * may proceed; it reruns on name edits, on the sex chooser's result and on resume. A cropped photo
 * from the picker arrives through the memory cache under "tempPhoto", which onResume reads into
 * headBitmap. Saving with a new photo uploads it through OSSUnit while a handler polls the
 * progress. At 100 percent, updateHead posts the image name and then loadNet posts name and sex;
 * without a photo, loadNet runs directly.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.common.pictureSelect.PictureSelectMain;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.inter.OSSUnitInter;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.FileUtils;
import com.oblavan.fesco.util.OSSUnit;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class UserSetActivity extends Activity {
	private LinearLayout back,save;
	private TextView saveText,sexText;
	private EditText nameEdit;
	private ImageView imageView;
	private AppContext appContext;
	private SVProgressHUD mSVProgressHUD;
	/**
	 * headBitmap is refreshed from the "tempPhoto" cache entry on each resume; when it is
	 * non-null, saveAndUpdate takes the upload path.
	 */
	private Bitmap headBitmap;
	/**
	 * A new name is made for each upload; it names the uploaded object and is sent to the avatar
	 * endpoint.
	 */
	private String imageName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);
		appContext = (AppContext) getApplication();
		mSVProgressHUD = new SVProgressHUD(this);
		initView();
		initEvent();
		initData();
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.save:
				saveAndUpdate();
				break;
				
			// The picker is opened with single selection and cropping on; its result does not come
			// back through onActivityResult but is read from the cache in onResume.
			case R.id.user_set_image:
				intent = new Intent(UserSetActivity.this, PictureSelectMain.class);
				bundle = new Bundle();
				bundle.putBoolean("flagMoreSelect", false);
				bundle.putBoolean("flagCrop", true);
				intent.putExtras(bundle);
				startActivity(intent);
				appContext.activity_in(UserSetActivity.this);
				break;
				
			case R.id.user_set_sex:// 性别
				intent = new Intent(UserSetActivity.this, MainActivity.class);
				bundle = new Bundle();
				bundle.putString("fileName", "user_base_sex.xml");
				bundle.putString("flag", "sex");
				intent.putExtras(bundle);
				// onActivityResult ignores this request code and tells results apart by the "flag"
				// extra instead.
				startActivityForResult(intent, 0);
				break;
			}
		}
	};
	
	public void initView(){
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		saveText = (TextView) findViewById(R.id.save_text);
		nameEdit = (EditText) findViewById(R.id.user_set_name);
		sexText = (TextView) findViewById(R.id.user_set_sex);
		imageView = (ImageView) findViewById(R.id.user_set_image);
	}
	
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		sexText.setOnClickListener(buttonListener);
		imageView.setOnClickListener(buttonListener);
		nameEdit.addTextChangedListener(watcher);
	}
	
	public void initData(){
		nameEdit.setText(appContext.sharedPreUtil.getValByKeyFromShared("username"));
		sexText.setText(appContext.sharedPreUtil.getValByKeyFromShared("sex"));
		
		String imageUrl = appContext.sharedPreUtil.getValByKeyFromShared("avatar");
		// A null or empty stored avatar shows the default drawable. Otherwise the view is tagged
		// with the URL before the cached load starts.
		if (imageUrl == null || imageUrl.length() == 0) {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
		}else {
			imageView.setTag(imageUrl);
			appContext.getHeadBitmapFromCache(imageUrl, imageView, false);
		}
		
	}
	
	/**
	 * Returns true only when both the name and the sex text are non-empty, and recolours the save
	 * label blue or grey to match. For example, an empty name with any sex gives a grey label and
	 * false.
	 */
	private boolean checkFull(){
		boolean flagFull = false;
		if (nameEdit.getText().toString().length() != 0
				 && sexText.getText().length() != 0
				) {
			saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
			flagFull = true;
		}else {
			saveText.setTextColor(getResources().getColor(R.color.grey_999999));
		}
		return flagFull;
	}
	
	private void saveAndUpdate(){
		if (!checkFull()) {
			Toast.makeText(UserSetActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
		}else if (headBitmap != null) {
			showWithProgress();
			// The name joins "people_avatar_", a random UUID, the current time and ".png", so each
			// save gets a fresh name.
			imageName = "people_avatar_"+UUID.randomUUID()+StringUtils.getCurrentTime()+".png";
			OSSUnit ossUnit = new OSSUnit(ossUnitInter);
			ossUnit.setPutImage(FileUtils.getByteFromBitmap(headBitmap, 100), this, imageName);
		}else {
			// Without a new photo, the avatar parameter is sent as an empty string.
			loadNet(nameEdit.getText().toString(),sexText.getText().toString(),"");
		}
	}

	/**
	 * progress is written by the upload callback and read by mHandler on each 500 ms tick.
	 */
	private int progress = 0;


	public void showWithProgress() {
		// Resetting to 0 clears any leftover value from an earlier upload before polling starts
		// with message 0.
		progress = 0;
		mSVProgressHUD.getProgressBar().setProgress(progress);
		mSVProgressHUD.showWithProgress("进度 " + progress + "%", SVProgressHUD.SVProgressHUDMaskType.Black);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	public OSSUnitInter ossUnitInter = new OSSUnitInter() {

		@Override
		public OSSUnit updateProgress(int percent) {
			changeProgress(percent);
			// At 100 percent the avatar is registered with the server. A negative percent means
			// failure: polling stops, the HUD closes and a network-error toast appears.
			if (percent == 100) {
				updateHead();
			} else if (percent < 0) {
				mHandler.removeMessages(0);
				mSVProgressHUD.dismiss();
				Toast.makeText(UserSetActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
			}
			return null;
		}
	};


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The bar is checked before it is updated, so the HUD closes one tick after it reaches
			// its max. For example, a tick that sees 40 sets the bar to 40, shows "进度 40%" and
			// reschedules; ticks continue until a tick finds the bar at its max.
			if (mSVProgressHUD.getProgressBar().getMax()
					!= mSVProgressHUD.getProgressBar().getProgress()) {
				mSVProgressHUD.getProgressBar().setProgress(progress);
				mSVProgressHUD.setText("进度 " + progress + "%");
				mHandler.sendEmptyMessageDelayed(0, 500);
			} else {
				mSVProgressHUD.dismiss();
			}
		};
	};

	public void changeProgress(int percent){
		progress = percent;
	}
	
	/**
	 * params must hold name, sex and avatar in that order. On a "success" status, only name and
	 * sex are stored locally, and the screen finishes 600 ms after the toast; any other status
	 * shows nothing.
	 */
	private void loadNet(String...params){
		String url = AppContext.HOSTNAME_PORT + "/user-info/edit";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("token",AppContext.TOKEN);
		map.put("user_name",params[0]);
		map.put("sex",params[1]);
		map.put("avatar",params[2]);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
			@Override
			public void getStringData(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("success")) {
						appContext.sharedPreUtil.saveToSharedSmall("username", params[0]);
						appContext.sharedPreUtil.saveToSharedSmall("sex", params[1]);
						Toast.makeText(UserSetActivity.this,"成功",Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 600);
					}
				} catch (Exception e) {
					Log.i("异常",e+"");
					Toast.makeText(UserSetActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void getBitmapData(Bitmap bitmap) {}
			@Override
			public void errorMsg(String msg) {
				Toast.makeText(UserSetActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void updateHead(){
		String url = AppContext.HOSTNAME_PORT + "/user-info/avatar";
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("token",AppContext.TOKEN);
		map.put("avatar",imageName);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
			@Override
			public void getStringData(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("success")) {
						// On success, the full avatar URL is stored and headBitmap is cached under
						// that same URL, so later loads of the avatar find it in memory.
						appContext.sharedPreUtil.saveToSharedSmall("avatar", "http://images.app.example/"+imageName);
						appContext.lruCache.addBitmapToMemoryCache("http://images.app.example/"+imageName, headBitmap);
					}else {
						Toast.makeText(UserSetActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {}
				// loadNet runs after both a success and a non-success reply, and even after a
				// parse error, always with an empty avatar because the avatar has its own
				// endpoint. Only errorMsg skips it.
				loadNet(nameEdit.getText().toString(),sexText.getText().toString(),"");
			}
			@Override
			public void getBitmapData(Bitmap bitmap) {}
			@Override
			public void errorMsg(String msg) {}
		});
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Rechecking on every keystroke keeps the save label's colour in step with the name
			// field.
			checkFull();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data, for example when the chooser closes without a result, is skipped; the sex
		// text changes only when the flag is "sex".
		if (data != null) {
			String flag = data.getStringExtra("flag");
			String backMsg = data.getStringExtra("backMsg");
			if (flag.equals("sex")) {
				sexText.setText(backMsg);
			}
			checkFull();
		}
	}

	@Override
	public void finish() {
		super.finish();
		appContext.activity_out(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		checkFull();
		// Reading "tempPhoto" on every resume is how a photo chosen in the picker reaches this
		// screen.
		headBitmap = appContext.lruCache.getBitmapFromMemCache("tempPhoto");
		if (headBitmap != null) {
			imageView.setImageBitmap(headBitmap);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending message 0 stops the polling handler from touching the HUD after
		// destroy.
		mHandler.removeMessages(0);
		// Removing the "tempPhoto" entry and blanking "tempPhotoUrl" keeps an old pick from
		// showing up the next time this screen opens.
		if (headBitmap != null) {
			imageView.setImageBitmap(null);
			appContext.lruCache.removeImageCache("tempPhoto");
		}
		appContext.sharedPreUtil.saveToSharedSmall("tempPhotoUrl", "");
	}
}
