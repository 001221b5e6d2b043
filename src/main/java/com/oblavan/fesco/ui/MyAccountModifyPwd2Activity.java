/*
 * Lets a user change a password by entering the old one and the new one twice, then posting the
 * old and new values with the stored token to /auth/editpwd. onCreate looks up the views and then
 * wires the listeners. One shared TextWatcher re-checks all three fields on every edit and sets
 * isNext, which the click listener reads before sending. Focus listeners swap each field's icon
 * and show its clear control while the field is focused. The server's answer is reported as a
 * toast, and none of the callbacks closes the screen.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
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

/**
 * Screen for changing a password when the old one is known: three fields, and a submit button that
 * only acts once all three pass StringUtils.isValidPassword and the new and repeat entries match.
 */
public class MyAccountModifyPwd2Activity extends Activity {

	private AppContext appContext;
	private LinearLayout back;
	private EditText oldEdit;
	private EditText newEdit;
	private EditText repeatEdit;
	private LinearLayout oldClearLinear;
	private LinearLayout newClearLinear;
	private LinearLayout repeatClearLinear;
	private Button release;
	private boolean oldEditFocus = false;
	private boolean newEditFocus = false;
	private boolean repeatEditFocus = false;
	private ImageView oldImage;
	private ImageView newImage;
	private ImageView repeatImage;
	
	/**
	 * Written by the TextWatcher and read by the submit click. It starts false, so a tap before
	 * any typing sends nothing.
	 */
	private boolean isNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_modify_pwd2);
		// Kept so that finish can call activity_out on the application object.
		appContext = (AppContext) getApplication(); 
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();
		initEvent();
		initData();
	}

	public void initView(){
		back = (LinearLayout) findViewById(R.id.back);
		oldEdit = (EditText) findViewById(R.id.old_pw_edit);
		newEdit = (EditText) findViewById(R.id.new_pw_edit);
		repeatEdit = (EditText) findViewById(R.id.repeat_pw_edit);

		oldImage = (ImageView) findViewById(R.id.old_pw_img);
		newImage = (ImageView) findViewById(R.id.new_pw_img);
		repeatImage = (ImageView) findViewById(R.id.repeat_pw_img);
		
		oldClearLinear = (LinearLayout) findViewById(R.id.old_pw_clear);
		newClearLinear = (LinearLayout) findViewById(R.id.new_pw_clear);
		repeatClearLinear = (LinearLayout) findViewById(R.id.repeat_pw_clear);
		
		release = (Button) findViewById(R.id.account_modify_next);
	}
	
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		release.setOnClickListener(buttonListener);
		oldClearLinear.setOnClickListener(buttonListener);
		newClearLinear.setOnClickListener(buttonListener);
		repeatClearLinear.setOnClickListener(buttonListener);

		oldEdit.addTextChangedListener(watcher);
		newEdit.addTextChangedListener(watcher);
		repeatEdit.addTextChangedListener(watcher);

		oldEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					oldEditFocus = true;
					oldImage.setImageResource(R.drawable.mima_1);
					// The clear control is shown on focus only if the field already holds text.
					// The watcher never changes its visibility, so typing into an empty focused
					// field does not bring it up.
					if(oldEdit.getText().length() !=0)
						oldClearLinear.setVisibility(View.VISIBLE);
				}else{
					oldEditFocus = false;
					oldImage.setImageResource(R.drawable.mima);
					// Hidden on blur whatever the content, so only the focused field's clear
					// control can be tapped.
					oldClearLinear.setVisibility(View.GONE);
				}
			}
		});
		
		newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					newEditFocus = true;
					newImage.setImageResource(R.drawable.mima_1);
					if(newEdit.getText().length() !=0)
						newClearLinear.setVisibility(View.VISIBLE);
				}else{
					newEditFocus = false;
					newImage.setImageResource(R.drawable.mima);
					newClearLinear.setVisibility(View.GONE);
				}
			}
		});
		
		
		repeatEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					repeatEditFocus = true;
					repeatImage.setImageResource(R.drawable.mima_1);
					if(repeatEdit.getText().length() !=0)
						repeatClearLinear.setVisibility(View.VISIBLE);
				}else{
					repeatEditFocus = false;
					repeatImage.setImageResource(R.drawable.mima);
					repeatClearLinear.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void initData(){
		
	}
	
	/**
	 * Each clear control empties its own field.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:
					finish();
					break;
				case R.id.account_modify_next:
					// While isNext is false the tap does nothing and shows no message.
					if(isNext){
						//先去请求数据
						modifyPwdLoadNet();
					}
					break;
				case R.id.old_pw_clear:
					// setText on the field fires the shared watcher, just as typing does.
					oldEdit.setText("");
					break;
				case R.id.new_pw_clear:
					newEdit.setText("");
					break;
				case R.id.repeat_pw_clear:
					repeatEdit.setText("");
					break;
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!s.equals("") && s != null) {
				try {
					// All three fields are read here instead of using s, so an edit to any one
					// field re-validates the whole form.
					String oldPwd = oldEdit.getText().toString();
					String newPwd = newEdit.getText().toString();
					String repeatPwd = repeatEdit.getText().toString();
					// The new and repeat entries must match exactly, case included; the old
					// password is only checked by isValidPassword, never compared with anything local.
					if(StringUtils.isValidPassword(oldPwd) && StringUtils.isValidPassword(newPwd) && StringUtils.isValidPassword(repeatPwd) && newPwd.equals(repeatPwd)){
						// The button colour changes together with isNext: blue when a tap will
						// send, grey when it will not.
						release.setTextColor(getResources().getColor(R.color.blue_6fb9e9));
						release.setBackgroundResource(R.color.blue_1380c8);
						isNext = true;
					}else{
						release.setTextColor(getResources().getColor(R.color.white));
						release.setBackgroundResource(R.color.grey_999999);
						isNext = false;
					}
				} catch (Exception e) {}
			}
			
			if (s.length() == 0) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private void modifyPwdLoadNet(){
		String url = AppContext.HOSTNAME_PORT + "/auth/editpwd";
		HashMap<String, String> map = new HashMap<String, String>();
		// The token is read from the static AppContext.TOKEN when the request is built, not when
		// the screen opens.
		map.put("token", AppContext.TOKEN);
		map.put("oldpwd", oldEdit.getText().toString());
		// Only the old and new values go into the request; the repeat field is used only for the
		// local match in the watcher.
		map.put("pwd", newEdit.getText().toString());
		VolleyUtils.getInstance().volleyPostMethod(url, map,
				new StringCallBack() {

					@Override
					public void errorMsg(String msg) {
						// On a network error isNext and the field contents are left as they are,
						// so the user can tap submit again.
						Toast.makeText(MyAccountModifyPwd2Activity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void getStringData(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The outcome depends only on whether status equals "success". Any
							// other value shows the failure toast. A body that does not parse, or
							// has no status key, makes the JSON call throw into the catch, and no
							// toast is shown.
							if(jsonObject.getString("status").equals("success")){
								Toast.makeText(MyAccountModifyPwd2Activity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MyAccountModifyPwd2Activity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void getBitmapData(Bitmap bitmap) {
					}
				});
	}
	
	@Override
	public void finish() {
		// Every close that goes through finish, including the back control, also calls
		// appContext.activity_out.
		super.finish();
		appContext.activity_out(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so the analytics library can time the
		// visit to this page.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
