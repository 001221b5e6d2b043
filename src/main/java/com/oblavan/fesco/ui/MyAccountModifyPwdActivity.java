/*
 * First step of a password reset by SMS. The user enters a mobile number, requests a code, types
 * it in, and is then sent to ForgetPwdActivity with both values as extras. Tapping the get-code
 * control checks the number with StringUtils.isPhoneNumber, starts a countdown through
 * appContext.getDownTime, and posts the number to /sendsms. The countdown reports each tick to
 * downTimeInter, which hides the control until the count ends. The next button acts only after the
 * shared watcher has seen both fields non-empty; the code is not verified here, only passed on.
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MyAccountModifyPwdActivity extends Activity {

	private AppContext appContext;
	private LinearLayout back;
	private EditText unEdit;
	private EditText ccEdit;
	private TextView downTimeText;
	private TextView checkCodeGet;
	private Button nextButton;
	private LinearLayout save;
	private LinearLayout unClearLinear;
	private boolean unEditFocus = false;
	private boolean ccEditFocus = false;
	private ImageView unImage;
	private ImageView ccImage;
	
	private boolean isNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_modify_pwd);
		appContext = (AppContext) getApplication(); 
		initView();
		initEvent();
		initData();
	}

	public void initView(){
		back = (LinearLayout) findViewById(R.id.back);
		unEdit = (EditText) findViewById(R.id.un_edit);
		ccEdit = (EditText) findViewById(R.id.check_code_edit);
		downTimeText = (TextView) findViewById(R.id.check_code_time_down);
		checkCodeGet = (TextView) findViewById(R.id.check_code_get);
		unImage = (ImageView) findViewById(R.id.un_img);
		ccImage = (ImageView) findViewById(R.id.check_code_img);
		unClearLinear = (LinearLayout) findViewById(R.id.un_clear);
		nextButton = (Button) findViewById(R.id.account_modify_next);
	}
	
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		nextButton.setOnClickListener(buttonListener);
		checkCodeGet.setOnClickListener(buttonListener);

		unEdit.addTextChangedListener(watcher);
		ccEdit.addTextChangedListener(watcher);

		unEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					unEditFocus = true;
					unImage.setImageResource(R.drawable.shoujihao_1);
					// The clear control appears on focus only if the number field already holds
					// text, and it is hidden again on blur.
					if(unEdit.getText().length() !=0)
						unClearLinear.setVisibility(View.VISIBLE);
				}else{
					unEditFocus = false;
					unImage.setImageResource(R.drawable.shoujihao);
					unClearLinear.setVisibility(View.GONE);
				}
			}
		});
		
		ccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The code field has no clear control; focus changes only swap its icon.
					ccEditFocus = true;
					ccImage.setImageResource(R.drawable.yanzhengma_1);
				}else{
					ccEditFocus = false;
					ccImage.setImageResource(R.drawable.yanzhengma);
				}
			}
		});
	}
	
	public void initData(){
		
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:
					finish();
					break;
				case R.id.account_modify_next:
					if(isNext){
						// The next screen receives the mobile number and the code as Bundle
						// strings under the keys mobile and code.
						Intent intent = new Intent(MyAccountModifyPwdActivity.this, ForgetPwdActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("mobile",unEdit.getText().toString());
						bundle.putString("code",ccEdit.getText().toString());
						intent.putExtras(bundle);
						// This screen is not finished here, so going back from the next screen
						// returns to it with its fields intact.
						startActivity(intent);
						// Called after startActivity, as the counterpart of the activity_out call
						// in finish.
						appContext.activity_in(MyAccountModifyPwdActivity.this);
						
					}
					break;
				case R.id.check_code_get:
					if(StringUtils.isPhoneNumber(unEdit.getText().toString())){
						// The countdown starts before the request is posted, so it runs whatever
						// the request's result.
						appContext.getDownTime(downTimeInter);
						getCheckCodeLoadNet();
					}else{
						// For an invalid number only this toast is shown: no countdown starts and
						// no request is sent.
						Toast.makeText(MyAccountModifyPwdActivity.this, "请检查手机号", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Each tick shows the remaining seconds with an s suffix. For example, "59" shows 59s and
	 * hides the get-code control, so no second request can be started. When "0" arrives, the
	 * counter is hidden and the control comes back.
	 */
	public RegisterActivity.DownTimeInter downTimeInter = new RegisterActivity.DownTimeInter() {
		@Override
		public void getDownTime(String downTime) {
			downTimeText.setText(downTime+"s");
			// The tick is compared as text, so the countdown ends only on the exact string "0".
			if(downTime.equals("0")){
				downTimeText.setVisibility(View.GONE);
				checkCodeGet.setVisibility(View.VISIBLE);
			}else{
				downTimeText.setVisibility(View.VISIBLE);
				checkCodeGet.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!s.equals("") && s != null) {
				try {
					// Only length is tested here, so any non-empty number and code enable the
					// button. The number's format is checked only when a code is requested.
					if(unEdit.getText().length() != 0 && ccEdit.getText().length() != 0){
						nextButton.setTextColor(getResources().getColor(R.color.blue_6fb9e9));
						nextButton.setBackgroundResource(R.color.blue_1380c8);
						isNext = true;
					}else{
						nextButton.setTextColor(getResources().getColor(R.color.white));
						nextButton.setBackgroundResource(R.color.grey_999999);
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
	
	private void getCheckCodeLoadNet(){
		String url = AppContext.HOSTNAME_PORT + "/sendsms";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", unEdit.getText().toString());
		// Every code request from this screen sends the literal key forgetpwd with the mobile
		// number.
		map.put("key", "forgetpwd");
		VolleyUtils.getInstance().volleyPostMethod(url, map,
				new StringCallBack() {

					@Override
					public void errorMsg(String msg) {
					}

					@Override
					public void getStringData(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Success depends only on status equalling "success". A body that does
							// not parse, or has no status key, ends in the catch with no toast.
							if(jsonObject.getString("status").equals("success")){
								Toast.makeText(MyAccountModifyPwdActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MyAccountModifyPwdActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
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
		super.finish();
		// Closing through finish, back control included, always calls activity_out on the
		// application object.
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
