/*
 * Login screen: it checks the phone number and password, posts them to the login endpoint and
 * routes the user by the result. Focus listeners and one shared text watcher switch the field
 * icons and show a clear button only for the focused, non-empty field, coordinating through the
 * unEditFocus and pwEditFocus flags. initData pre-fills the last saved mobile and unlocks the
 * register button after one second. On success the credentials are stored; a user with a stored
 * cv_name goes on to job details, and any other user is sent to RegisteredOne.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;

/**
 * 
 * 登录 
 *
 */
public class LoginActivity extends Activity {
	private AppContext appContext;
	private LinearLayout back, unClearLinear, pwClearLinear;
	private TextView forgetPwText;
	private EditText unEdit, pwEdit;
	private ImageView unImage, pwImage;
	private Button registerButton, loginButton;
	/**
	 * The focus flags exist because the shared TextWatcher is not told which field changed;
	 * allowIntentToNextPage gates the register button.
	 */
	private boolean unEditFocus = false, pwEditFocus = false, clickAllow = false,
			allowIntentToNextPage = false;
	private SVProgressHUD mSVProgressHUD;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appContext = (AppContext) getApplication();
		// Any open RegisterActivity is closed before this screen registers itself with AppManager.
		AppManager.getAppManager().finishActivity(RegisterActivity.class);
		AppManager.getAppManager().addActivity(this);
		mSVProgressHUD = new SVProgressHUD(this);

		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.login_close);
		unImage = (ImageView) findViewById(R.id.login_un_img);
		pwImage = (ImageView) findViewById(R.id.login_pw_img);
		unClearLinear = (LinearLayout) findViewById(R.id.login_un_clear);
		pwClearLinear = (LinearLayout) findViewById(R.id.login_pw_clear);
		unEdit = (EditText) findViewById(R.id.login_un_edit);
		pwEdit = (EditText) findViewById(R.id.login_pw_edit);
		forgetPwText = (TextView) findViewById(R.id.login_forget_pw);
		loginButton = (Button) findViewById(R.id.login_button);
		registerButton = (Button) findViewById(R.id.register_button);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		unClearLinear.setOnClickListener(buttonListener);
		pwClearLinear.setOnClickListener(buttonListener);
		forgetPwText.setOnClickListener(buttonListener);
		loginButton.setOnClickListener(buttonListener);
		registerButton.setOnClickListener(buttonListener);
		unEdit.setOnClickListener(recoverEditListener);
		pwEdit.setOnClickListener(recoverEditListener);

		unEdit.addTextChangedListener(watcher);
		pwEdit.addTextChangedListener(watcher);

		unEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the clear button appears only if the field already has text;
				// losing focus always hides it, so at most one clear button is visible at a time.
				if (hasFocus) {
					unEditFocus = true;
					unImage.setImageResource(R.drawable.shoujihao_1);
					if (unEdit.getText().length() == 0) {
					} else {
						unClearLinear.setVisibility(View.VISIBLE);
					}
				} else {
					unEditFocus = false;
					unImage.setImageResource(R.drawable.shoujihao);
					unClearLinear.setVisibility(View.GONE);
				}
			}
		});
		pwEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwEditFocus = true;
					pwImage.setImageResource(R.drawable.mima_1);
					if (pwEdit.getText().length() == 0) {
					} else {
						pwClearLinear.setVisibility(View.VISIBLE);
					}
				} else {
					pwEditFocus = false;
					pwImage.setImageResource(R.drawable.mima);
					pwClearLinear.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 *    点击控制
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.login_close:
				LoginActivity.this.finish();
				break;
			case R.id.login_un_clear:
				// Setting empty text fires the watcher with length 0, which hides this clear
				// button again.
				unEdit.setText("");
				break;
			case R.id.login_pw_clear:
				pwEdit.setText("");
				break;
			case R.id.login_forget_pw:
				intent = new Intent(LoginActivity.this, MyAccountModifyPwdActivity.class);
				startActivity(intent);
				appContext.activity_in_alpha(LoginActivity.this);
				break;
			case R.id.login_button:
				release();
				break;
			case R.id.register_button:
				// Register taps in the first second after initData are ignored, because the flag
				// only turns true when the delayed runnable runs.
				if (allowIntentToNextPage) {
					intent = new Intent(LoginActivity.this, RegisterActivity.class);
					startActivity(intent);
					appContext.activity_in_alpha(LoginActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text set from code while neither field has focus, such as the mobile pre-filled in
			// initData, leaves clearLinear null, so no clear button changes.
			LinearLayout clearLinear = null;
			if (unEditFocus) {
				clearLinear = unClearLinear;
			} else if (pwEditFocus) {
				clearLinear = pwClearLinear;
			}
			if (s.equals("") || s == null) {
			} else {
				// When clearLinear is null the NullPointerException is caught and nothing is
				// shown.
				try {
					clearLinear.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			// This runs after the show step, so a field whose text becomes empty always ends with
			// its clear button hidden.
			if (s.length() == 0 && clearLinear != null) {
				clearLinear.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener recoverEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Makes the tapped field focusable in touch mode and requests focus, which in turn
			// runs its focus listener and updates the icon.
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			v.findFocus();
		}
	};

	/**
	 *    初始化数据
	 */
	public void initData() {
		allowIntentToNextPage = false;
		// The runnable runs one second later on the looper of the thread that created this Handler
		// and unlocks the register button.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				allowIntentToNextPage = true;
			}
		}, 1000);
		
		// The mobile saved after the last successful login pre-fills the phone field.
		String mobile = appContext.sharedPreUtil.getValByKeyFromShared("mobile");
		if (mobile != null && !mobile.equals("")) {
			unEdit.setText(mobile);
		}
	}

	public void release() {
		// The phone number is checked first and only one message is shown per tap; the request is
		// sent only when both checks pass. The password message asks for 6 to 16 characters.
		if (!StringUtils.isPhoneNumber(unEdit.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("电话号不正确", SVProgressHUD.SVProgressHUDMaskType.None);
		} else if (!StringUtils.isValidPassword(pwEdit.getText().toString())) {
			mSVProgressHUD.showInfoWithStatus("请输入6-16位密码", SVProgressHUD.SVProgressHUDMaskType.None);
		} else {
			// The loading indicator stays up until one of the request callbacks dismisses it.
			mSVProgressHUD.showWithStatus("登录中...");
			loadNet(unEdit.getText().toString(), pwEdit.getText().toString());
		}
	}
	
	/**
	 *    登陆请求
	 */
	private void loadNet(final String mobile, final String pwd) {
		
		String destURL = AppContext.HOSTNAME_PORT + "/auth/login";
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		VolleyUtils volleyUtils = VolleyUtils.getInstance();
		
		hashMap.put("mobile", mobile);
		hashMap.put("pwd", pwd);
		// umeng_id is always sent as the literal text "umengid", while jiguang_id takes the stored
		// push id.
		hashMap.put("umeng_id", "umengid");
		hashMap.put("jiguang_id", appContext.sharedPreUtil.getValByKeyFromShared("jpushid"));
		
		volleyUtils.volleyPostMethod(destURL, hashMap , new StringCallBack() {
			
			@Override
			public void errorMsg(String errorString) {
				mSVProgressHUD.dismiss();
				mSVProgressHUD.showErrorWithStatus("网络异常", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
			}
			
			@Override
			public void getBitmapData(Bitmap bitmap) {
			}
			
			@Override
			public void getStringData(String resultString) {
				mSVProgressHUD.dismiss();
				// saveUser handles the raw response and returns a string; anything other than
				// "success" is shown to the user as a toast.
				String result = appContext.saveUser(resultString);
				
				// cv_name is read after saveUser has run. A non-empty value leads to job details
				// and closes this screen; an empty one opens RegisteredOne and leaves login open
				// underneath.
				if(result.equals("success")&&appContext.sharedPreUtil.getValByKeyFromShared("cv_name").length()!=0){
					// These saved values are what initData reads to pre-fill the phone field next
					// time.
					appContext.sharedPreUtil.saveToSharedSmall("mobile", mobile);
					appContext.sharedPreUtil.saveToSharedSmall("pwd", pwd);
					// The static shared pager adapter is refreshed so that other screens reflect
					// the logged-in state.
					AppContext.viewPageAdapter.notifyDataSetChanged();
					appContext.goToJobDetail(LoginActivity.this);
					finish();
				}else if(result.equals("success")&&appContext.sharedPreUtil.getValByKeyFromShared("cv_name").length()==0){
					Intent intent = new Intent(LoginActivity.this,RegisteredOne.class);
					startActivity(intent);
				}else {
					Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
				}

				// Runs after each parsed response, whichever branch was taken; it does not run on
				// a network error.
				appContext.closeLoading();
			
			}
		});
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Each close, whether by the close button or after a successful login, goes through here.
		appContext.activity_out(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
