/*
 * Lets the user add, edit or delete one certificate (a name plus an image) in a resume passed in
 * as a Support parcel, chosen by the "position" extra. The image comes either from the picture
 * picker, whose result onResume reads back from the app's bitmap cache, or from the camera through
 * onActivityResult; after either, hasImage and checkFull refresh the layout and the save label
 * colour. Saving uploads the bitmap through OSSUnit, whose progress callback feeds a polling HUD
 * and, at 100 percent, posts a new entry or puts an edited one. The server's JSON reply decides
 * whether the screen closes, and deletion sends the stored certificate id in a delete URL.
 */
package com.oblavan.fesco.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.common.pictureSelect.PictureSelectMain;
import com.oblavan.fesco.inter.OSSUnitInter;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.FileUtils;
import com.oblavan.fesco.util.OSSUnit;
import com.oblavan.fesco.util.ScreenDensityTransitionUtil;
import com.oblavan.fesco.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ResumeCertificateActivity extends Activity {
	private LinearLayout back, save;
	private LinearLayout certificateImageDelete;
	private RelativeLayout certificateAddRel;
	private EditText certificateNameEdit;
	private TextView saveText;
	private AppContext appContext;
	private Support support;
	/**
	 * Entries read from the support map under "certificate"; left null when position is the empty
	 * string.
	 */
	private List<Map<String, Object>> certificateList;
	private SVProgressHUD mSVProgressHUD;
	private RelativeLayout deleteRelative;
	/**
	 * Server id of the entry being edited, set only when position is an index; modifyCer and
	 * deleteCer both send it.
	 */
	private String modifyCerId;
	private ImageView certificateImage;
	/**
	 * Output file handed to the camera, decoded in onActivityResult when the camera returns no
	 * thumbnail.
	 */
	private Uri fileUri;
	private PopupWindow popupWindow;
	// ACTIVITY
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	// MEDIA TYPE
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private static final String LOG_TAG = "cerCamera";

	/**
	 * Either "", "add" or a decimal index into certificateList, taken from the launching intent.
	 */
	private String position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resume_certificate);
		appContext = (AppContext) this.getApplication();
		mSVProgressHUD = new SVProgressHUD(this);
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) this.findViewById(R.id.back);
		save = (LinearLayout) this.findViewById(R.id.save);
		saveText = (TextView) this.findViewById(R.id.save_text);
		certificateNameEdit = (EditText) this.findViewById(R.id.certificate_name_edit);
		deleteRelative = (RelativeLayout) this.findViewById(R.id.resume_certificate_delete);
		certificateAddRel = (RelativeLayout) this.findViewById(R.id.certificate_add);
		certificateImage = (ImageView) this.findViewById(R.id.certificate_image);
		certificateImageDelete = (LinearLayout) this.findViewById(R.id.certificate_image_delete);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		certificateAddRel.setOnClickListener(buttonListener);
		certificateImageDelete.setOnClickListener(buttonListener);
		deleteRelative.setOnClickListener(buttonListener);
		certificateNameEdit.addTextChangedListener(watcher);
	}

	/**
	 * Requires extras carrying a "position" string; without extras or that key, the first
	 * comparison throws a NullPointerException.
	 */
	public void initData() {
		Intent intent = this.getIntent();
		position = intent.getExtras().getString("position");
		if (position.equals("")) {
			support = intent.getParcelableExtra("support");
		} else if (position.equals("add")) {
			support = intent.getParcelableExtra("support");
			certificateList = (List<Map<String, Object>>) support.getMap().get("certificate");
		} else {
			// Any other value is parsed as an index, so "2" edits the third entry; a non-numeric
			// value throws NumberFormatException. The image view is made visible before the URL is
			// checked, so even the default drawable counts as an image for checkFull.
			deleteRelative.setVisibility(View.VISIBLE);
			hasImage();
			support = intent.getParcelableExtra("support");
			certificateList = (List<Map<String, Object>>) support.getMap().get("certificate");
			modifyCerId = certificateList.get(Integer.parseInt(position)).get("id").toString();
			certificateNameEdit.setText(certificateList.get(Integer.parseInt(position)).get("certificate_name").toString());
			String certificateImageUrl = certificateList.get(Integer.parseInt(position)).get("certificate_image").toString();
			// toString never yields null here, so only an empty URL reaches the default drawable.
			if (certificateImageUrl == null || certificateImageUrl.length() == 0) {
				certificateImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
			} else {
				certificateImage.setTag(certificateImageUrl);
				appContext.getHeadBitmapFromCache(certificateImageUrl, certificateImage, false);
			}
		}
	}

	public void hasImage() {
		certificateAddRel.setVisibility(View.GONE);
		certificateImage.setVisibility(View.VISIBLE);
		certificateImageDelete.setVisibility(View.VISIBLE);
	}

	public void noImage() {
		certificateAddRel.setVisibility(View.VISIBLE);
		certificateImage.setVisibility(View.GONE);
		certificateImageDelete.setVisibility(View.GONE);
	}

	/**
	 * Presence of an image is judged by the view's visibility, not by a loaded bitmap, so an entry
	 * opened for editing passes once its name is non-empty. The label turns blue when both fields
	 * are filled and grey otherwise.
	 */
	private boolean checkFull() {
		if (certificateNameEdit.getText().toString().length() == 0 || certificateImage.getVisibility() != View.VISIBLE) {
			saveText.setTextColor(getResources().getColor(R.color.grey_999999));
			return false;
		} else {
			saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
			return true;
		}
	}

	/**
	 * Kept as a field because the upload callback only receives a progress number and must still
	 * know which name to send to the server.
	 */
	private String imageName;

	private void saveAndUpdate() {
		if (!checkFull()) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			// The image name combines a random id and the current time, which keeps each upload's
			// object name distinct.
			imageName = "cert_" + UUID.randomUUID() + "_" + StringUtils.getCurrentTime() + ".png";
			// The name is chosen before upLoadImage learns whether there is a new bitmap to send
			// at all.
			upLoadImage(imageName);
		}
	}

	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save:
				saveAndUpdate();
				break;
			case R.id.certificate_add:
				getPopupWindow();
				// A new popup is built only when none is held; the field is cleared only by the
				// backdrop touch listener.
				popupWindow.showAtLocation(back, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.certificate_image_delete:
				// Hiding the image view makes checkFull fail until a new image is chosen, and the
				// picker's cached photo is released.
				noImage();
				checkFull();
				clearTempPhotoCache();
				break;
			case R.id.resume_certificate_delete:
				// Uses modifyCerId, which is set only when the screen was opened with an index.
				deleteCer();
				break;
			}
		}
	};
	/**
	 * Re-evaluates the save label on every edit so its colour follows the name field as the user
	 * types.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkFull();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Started with startActivity rather than for a result, so the picked photo is found in
	 * onResume through the cache key the picker leaves in shared preferences. Single selection, no
	 * cropping.
	 */
	public void photo() {
		Intent intent_photo = new Intent(this, PictureSelectMain.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("flagMoreSelect", false);
		bundle.putBoolean("flagCrop", false);
		intent_photo.putExtras(bundle);
		startActivity(intent_photo);
		appContext.activity_in(this);
	}

	public void camera() {
		Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		// Without a file the camera returns only its thumbnail in the "data" extra.
		if (fileUri != null) {
			intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		}
		// The request code matches the one checked in onActivityResult.
		startActivityForResult(intent_camera, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * On API 23 and later, collects every missing permission of the three and asks for them
	 * together under the camera request code; if none is missing, the camera opens at once. Below
	 * API 23 the manifest grant suffices.
	 */
	public void getCameraPower() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsList = new ArrayList<>();
			if ((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
				permissionsList.add(Manifest.permission.READ_PHONE_STATE);
			}
			if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
				permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
				permissionsList.add(Manifest.permission.CAMERA);
			}
			if (permissionsList.size() != 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			} else {
				camera();
			}
		} else {
			camera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (grantResults.length > 0) {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
					camera();
				}
			}
			break;
		}
	}

	/**
	 * Acts as a toggle: a held window is dismissed and null is returned, with the field kept as
	 * is; otherwise a new window is built and returned.
	 */
	public PopupWindow getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return null;
		} else {
			initPopupWindow();
			return popupWindow;
		}
	}

	protected void initPopupWindow() {
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_photo_camera, null);
		TextView photo = (TextView) popupWindow_view.findViewById(R.id.photo);
		TextView camera = (TextView) popupWindow_view.findViewById(R.id.camera);
		// Full screen and focusable, so touches outside the two options land on the popup's root
		// view.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationPop2);
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindow();
				photo();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindow();
				getCameraPower();
			}
		});
		// Returning false leaves the touch unconsumed after the window is dismissed and its
		// reference dropped, so the next tap on add builds a fresh window.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * tempBitmap holds the picker's photo from onResume and cameraBitmap the captured one;
	 * upLoadImage prefers tempBitmap when both are set.
	 */
	private Bitmap tempBitmap, cameraBitmap;

	/**
	 * With no new bitmap and a visible image view, only the name is saved by calling modifyCer
	 * with an empty image name. Otherwise the chosen bitmap is encoded and uploaded, and the
	 * server call waits for the upload callback.
	 */
	public void upLoadImage(String imageName) {
		if (tempBitmap == null && cameraBitmap == null) {
			if (certificateImage.getVisibility() == View.VISIBLE) {
				modifyCer("");
			}
		} else {
			if (tempBitmap == null) {
				// Copying the camera bitmap into tempBitmap lets one path upload either source.
				tempBitmap = cameraBitmap;
			}
			showWithProgress();
			OSSUnit ossUnit = new OSSUnit(ossUnitInter);
			// The progress HUD starts before the upload so the first callbacks already have a bar
			// to update.
			ossUnit.setPutImage(FileUtils.getByteFromBitmap(tempBitmap, 100), this, imageName);
		}
	}

	/**
	 * The upload reports progress as a percentage. Only the report of exactly 100 triggers the
	 * server call, which creates the entry when position is "add" and otherwise updates it. The
	 * name sent is the imageName field set in saveAndUpdate. A failed upload reports -1, which
	 * stops the polling and closes the HUD.
	 */
	public OSSUnitInter ossUnitInter = new OSSUnitInter() {
		@Override
		public OSSUnit updateProgress(int progress) {
			changeProgress(progress);
			if (progress == 100) {
				// The resume's own id, sent as cv_id when a new entry is created.
				String cv_id = support.getMap().get("id").toString();
				if (position.equals("add")) {
					createCer(cv_id, imageName);
				} else {
					modifyCer(imageName);
				}
			} else if (progress < 0) {
				mHandler.removeMessages(0);
				mSVProgressHUD.dismiss();
				Toast.makeText(ResumeCertificateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			return null;
		}
	};
	/**
	 * Written by the upload callback and read by the polling handler, which is the only code that
	 * pushes it into the HUD.
	 */
	private int progress = 0;

	/**
	 * Resets the bar to 0 before showing a modal HUD, so the handler's max-equals-progress check
	 * cannot stop a new upload at once, then schedules the first poll after 500 ms.
	 */
	public void showWithProgress() {
		progress = 0;
		mSVProgressHUD.getProgressBar().setProgress(progress);
		mSVProgressHUD.showWithProgress("进度 " + progress + "%", SVProgressHUD.SVProgressHUDMaskType.Black);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Only stores the value; the screen changes on the next poll.
	 */
	public void changeProgress(int progress) {
		this.progress = progress;

	}

	/**
	 * This polls every 500 ms, copying the latest progress into the HUD. It stops and dismisses
	 * the HUD once the bar reaches its maximum, so it keeps rescheduling until the upload reports
	 * 100 or a failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mSVProgressHUD.getProgressBar().getMax() != mSVProgressHUD.getProgressBar().getProgress()) {
				mSVProgressHUD.getProgressBar().setProgress(progress);
				mSVProgressHUD.setText("进度 " + progress + "%");
				mHandler.sendEmptyMessageDelayed(0, 500);
			} else {
				mSVProgressHUD.dismiss();
			}

		}
	};

	/**
	 * Posts a new entry tied to the resume by cv_id, to the same path modifyCer uses with PUT.
	 */
	public void createCer(String cv_id, String certificate_image) {
		String url = appContext.HOSTNAME_PORT + "/resume-edit-certificate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", appContext.TOKEN);
		params.put("cv_id", cv_id);
		params.put("certificate_name", certificateNameEdit.getText().toString());
		params.put("certificate_image", certificate_image);
		// The error callback is empty, so a failed request shows no message and the screen stays
		// open.
		VolleyUtils.getInstance().volleyPostMethod(url, params, new StringCallBack() {
			@Override
			public void getStringData(String onSuccess) {
				resultAnalytic(onSuccess);
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {

			}

			@Override
			public void errorMsg(String onError) {

			}
		});
	}

	/**
	 * Updates the entry named by certificate_id; certificate_image is either the freshly uploaded
	 * name or an empty string from upLoadImage.
	 */
	public void modifyCer(String certificate_image) {
		String url = appContext.HOSTNAME_PORT + "/resume-edit-certificate";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", appContext.TOKEN);
		params.put("certificate_id", modifyCerId);
		params.put("certificate_name", certificateNameEdit.getText().toString());
		params.put("certificate_image", certificate_image);
		VolleyUtils.getInstance().volleyPutMethod(url, params, new StringCallBack() {
			@Override
			public void getStringData(String onSuccess) {
				resultAnalytic(onSuccess);
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {

			}

			@Override
			public void errorMsg(String onError) {

			}
		});
	}

	public void deleteCer() {
		// Certificate id and token travel as path segments, e.g. a prefix of "cert-" before the id
		// and "token-" before the token.
		String url = appContext.HOSTNAME_PORT + "/resume-del-certificate/cert-" + modifyCerId + "/token-" + appContext.TOKEN;
		VolleyUtils.getInstance().volleyDeleteMethod(url, new StringCallBack() {

			@Override
			public void getStringData(String onSuccess) {
				Log.i("eqweqw", onSuccess + "qweqweqw");
				resultAnalytic(onSuccess);
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {

			}

			@Override
			public void errorMsg(String onError) {

			}
		});
	}

	/**
	 * A "success" status shows a toast and closes the screen one second later; any other status,
	 * unparsable JSON or a missing status key shows the network error toast and keeps the screen
	 * open.
	 */
	public void resultAnalytic(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("status").equals("success")) {
				Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
				// A new Handler built here on the main thread posts the delayed finish, leaving
				// time for the toast to be seen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures and any other request codes are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
				// Some camera apps return a thumbnail in the "data" extra. Without one, the full
				// photo is read from the file passed as EXTRA_OUTPUT.
				if (data != null && data.hasExtra("data")) {
					Log.i("111", "111");
					Log.d(LOG_TAG, "data is NOT null, file on default position.");
					Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
					cameraBitmap = (Bitmap) data.getParcelableExtra("data");
					certificateImage.setImageBitmap(cameraBitmap);
				} else {
					Log.i("222", "222");
					Log.d(LOG_TAG, "data IS null, file saved on target position.");
					// The view was hidden until now, so it may not have been laid out and can
					// report 0; a 100 dp square is used then.
					int width = certificateImage.getWidth();
					int height = certificateImage.getHeight();
					if (width == 0) {
						width = ScreenDensityTransitionUtil.dipToPx(this, 100);
						height = ScreenDensityTransitionUtil.dipToPx(this, 100);
					}
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					int imageWidth = bmOptions.outWidth;
					int imageHeight = bmOptions.outHeight;
					// Example: a 4000×3000 photo for a 300×300 target gives min(13, 10) = 10,
					// which the decoder rounds down to the power of two 8, yielding 500×375. A
					// photo smaller than the target gives 0, which the decoder treats as 1.
					int scaleFactor = Math.min(imageWidth / width, imageHeight / height);
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					cameraBitmap = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					certificateImage.setImageBitmap(cameraBitmap);
				}
				hasImage();
				checkFull();
			}
		}
	}

	/**
	 * Runs on every resume, including the return from the picker; a cached bitmap under the stored
	 * URL becomes the certificate image.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String tempPhotoUrl = appContext.sharedPreUtil.getValByKeyFromShared("tempPhotoUrl");
		tempBitmap = appContext.lruCache.getBitmapFromMemCache(tempPhotoUrl);
		if (tempBitmap != null) {
			certificateImage.setImageBitmap(tempBitmap);
			hasImage();
			checkFull();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling so no queued message touches the HUD after the activity is gone.
		mHandler.removeMessages(0);
		clearTempPhotoCache();
	}

	/**
	 * The two fixed cache keys are freed only when a picker photo was loaded; the stored URL is
	 * then reset to an empty string so a later onResume does not show the same photo again.
	 */
	public void clearTempPhotoCache() {
		if (tempBitmap != null) {
			appContext.lruCache.removeImageCache("tempPhoto");
			appContext.lruCache.removeImageCache("tempPhotoM");
		}
		if (appContext.sharedPreUtil.getValByKeyFromShared("tempPhotoUrl") != null) {
			appContext.sharedPreUtil.saveToSharedSmall("tempPhotoUrl", "");
		}
	}

	/**
	 * The back button's default handling and the delayed close after a save both go through here,
	 * so each exit plays the app's outgoing transition.
	 */
	@Override
	public void finish() {
		super.finish();
		appContext.activity_out(this);
	}

	/**
	 * Returns null when no output file can be prepared, leaving the camera to return only a
	 * thumbnail.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Builds a path under the public Pictures directory, creating the folder when missing, and
	 * returns null if that fails or the type is neither image nor video. The file itself is not
	 * created here.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
			Log.d(LOG_TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
			return null;
		}

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(LOG_TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}
		File mediaFile = null;
		// Names have one-second resolution, so two captures within the same second map to the same
		// file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}
}
