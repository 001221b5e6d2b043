/*
 * Lets the user set a new password by typing it twice, then posts it to the server's forgetpwd
 * endpoint together with the mobile and code received from the launching intent. onCreate binds
 * the views, attaches the listeners and reads the extras, in that order. A single text watcher on
 * both fields recomputes isNext and restyles the submit button after every edit. The submit click
 * sends the request only while isNext is true, and the response callback shows a toast. Focus
 * listeners swap each field's icon and show or hide its clear button.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPwdActivity extends Activity
{
	private LinearLayout back;
	private EditText newEdit,repeatEdit;
	private ImageView newImage,repeatImage;
	private LinearLayout newClearLinear,repeatClearLinear;
	private Button release;
	/**
	 * The three focus flags are written only by the focus listeners; isNext is the gate the submit
	 * click reads.
	 */
	private boolean oldEditFocus = false;
	private boolean newEditFocus = false;
	private boolean repeatEditFocus = false;
	private boolean isNext = false;
	private AppContext appContext;
	private String mobile;
	private String code;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        // Kept so finish() can call activity_out on it.
        appContext = (AppContext) getApplication();
        // initView must run first because initEvent attaches listeners to the fields it fills.
        initView();
	    initEvent();
	    // Reads the extras last; the activity expects to be started with both "mobile" and "code".
	    initData();
	}
	
	public void initView() {
		back = (LinearLayout)findViewById(R.id.back);
		newEdit = (EditText)findViewById(R.id.new_pw_edit);
		repeatEdit = (EditText)findViewById(R.id.repeat_pw_edit);
		newImage = (ImageView)findViewById(R.id.new_pw_img);
		repeatImage = (ImageView)findViewById(R.id.repeat_pw_img);
		newClearLinear = (LinearLayout)findViewById(R.id.new_pw_clear);
		repeatClearLinear = (LinearLayout)findViewById(R.id.repeat_pw_clear);
		release = (Button)findViewById(R.id.account_modify_next);
	}
	
	public void initEvent() {
		back.setOnClickListener(buttonListener);
		release.setOnClickListener(buttonListener);
		newClearLinear.setOnClickListener(buttonListener);
		repeatClearLinear.setOnClickListener(buttonListener);
		newEdit.addTextChangedListener(watcher);
		repeatEdit.addTextChangedListener(watcher);
		// On gaining focus the clear button appears only if the field already has text, so an
		// empty field shows just the highlighted icon; on losing focus the clear button is always
		// hidden.
		newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newEditFocus = true;
					newImage.setImageResource(R.drawable.mima_1);
					if (newEdit.getText().length() != 0) {
						newClearLinear.setVisibility(View.VISIBLE);
					}
				}else {
					newEditFocus = false;
					newImage.setImageResource(R.drawable.mima);
					
					newClearLinear.setVisibility(View.GONE);
				}
			}
		});
		repeatEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repeatEditFocus = true;
					repeatImage.setImageResource(R.drawable.mima_1);
					if (repeatEdit.getText().length() != 0) {
						repeatClearLinear.setVisibility(View.VISIBLE);
					}
				}else {
					repeatEditFocus = false;
					repeatImage.setImageResource(R.drawable.mima);
					
					repeatClearLinear.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both values are stored unchanged and sent as-is in resetPwdLoadNet.
		mobile = bundle.getString("mobile");
		code = bundle.getString("code");
	}
	
	
	/**
	 * One listener serves all four clickable views and dispatches on the view id.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
				
			case R.id.account_modify_next:
				// The button stays clickable; the request goes out only when both entries pass
				// StringUtils.isValidPassword and are equal.
				if (isNext) {
					resetPwdLoadNet();
				}
				break;
			case R.id.new_pw_clear:
				// Clearing the field fires the watcher, which recomputes isNext and the button
				// style.
				newEdit.setText("");
				break;
			case R.id.repeat_pw_clear:
				repeatEdit.setText("");
				break;

			default:
				break;
			}
		}
	};
	
	 /**
	  * The same watcher is attached to both fields, so it reads both EditTexts rather than relying
	  * on s. For example, "abc123" with "abc12" fails the equality check, so the button turns grey
	  * and isNext becomes false.
	  */
	 private TextWatcher watcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	 if (!s.equals("") && s != null) {
	        		try {
	        			String newPd = newEdit.getText().toString();
		        		String repeatPd = repeatEdit.getText().toString();
		        		if (StringUtils.isValidPassword(newPd) && StringUtils.isValidPassword(repeatPd) && newPd.equals(repeatPd)) {
		        			// This is the enabled look; the else branch restores the grey disabled
		        			// look.
		        			release.setTextColor(getResources().getColor(R.color.blue_6fb9e9));
		        			release.setBackgroundResource(R.color.blue_1380c8);
		        			isNext = true;
		        		}else {
		        			release.setTextColor(getResources().getColor(R.color.white));
		        			release.setBackgroundResource(R.color.grey_999999);
		        			isNext = false;
		        		}
					} catch (Exception e) {
					}
				}
	        	 if (s.length() == 0) {
				}
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {

	        }
	 };
	 
	 private void resetPwdLoadNet() {
			String url = AppContext.HOSTNAME_PORT + "/auth/forgetpwd";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("code", code);
			// This is read at click time; it equals the repeat field because the watcher ran after
			// the last edit.
			params.put("pwd", newEdit.getText().toString());
			VolleyUtils.getInstance().volleyPostMethod(url, params,
					new StringCallBack() {

						@Override
						public void getStringData(String jsonData) {
							try {
								JSONObject json;
								json = new JSONObject(jsonData);
								// Only an exact "success" status shows the success toast; any
								// other value shows the failure toast. The activity stays open in
								// both cases.
								String status = json.getString("status");
								if (status.equals("success")) {
									Toast.makeText(ForgetPwdActivity.this, "密码修改成功",Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(ForgetPwdActivity.this, "密码修改失败",Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {}
						}

						@Override
						public void errorMsg(String error) {
							// The same toast is shown whatever the error text is.
							Toast.makeText(ForgetPwdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void getBitmapData(Bitmap bitmap) {
							
						}
			});
		}
	 
	 @Override
	public void finish() {
		super.finish();
		appContext.activity_out(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
