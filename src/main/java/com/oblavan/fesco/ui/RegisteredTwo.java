/*
 * Collects education, marital status and current area, merges them with the name, gender, phone
 * and email held in shared preferences, and posts the result as the résumé's basic section.
 * Education and marital status come from wheel pickers and the area from a location picker, all
 * returning through onActivityResult keyed by the "flag" extra. The area field can also be typed
 * into, and a text watcher reruns checkFull on each change. checkFull keeps the next button's tag
 * and colour in step with whether all three fields are non-empty, and the next handler acts only
 * when the tag is not 0.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisteredTwo extends Activity {

	private LinearLayout back;// 返回
	private LinearLayout next;// 下一步
	private TextView nextText;// 下一步文本
	private TextView edu;// 学历
	private TextView marry;// 婚姻状况
	private EditText address;// 现居地区
	/**
	 * Application object cast in onCreate; supplies shared preferences, host, token, pager adapter
	 * and the job detail hand-off.
	 */
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_two);
		appContext = (AppContext) getApplication();
		// Registering lets AppManager.finishAllActivityExceptMain close this screen after a post.
		AppManager.getAppManager().addActivity(this);

		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		next = (LinearLayout) findViewById(R.id.next);
		edu = (TextView) findViewById(R.id.registered_two_edu);
		marry = (TextView) findViewById(R.id.registered_two_marry);
		address = (EditText) findViewById(R.id.registered_two_now_address);
		nextText = (TextView) findViewById(R.id.next_text);
	}

	public void initEvent() {
		back.setOnClickListener(this.buttonListener);
		next.setOnClickListener(this.buttonListener);
		edu.setOnClickListener(this.buttonListener);
		marry.setOnClickListener(this.buttonListener);
		// The area field is editable, so typing re-runs checkFull through the watcher; a click opens
		// the city picker. The pickers update state in onActivityResult.
		address.setOnClickListener(this.buttonListener);
		address.addTextChangedListener(this.watcher);
	}

	public void initData() {
		// Tag 0 keeps next disabled until checkFull sees all three fields filled.
		next.setTag(0);
	}

	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			Bundle bundle = null;
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.next:
				// the tag holds the cached Integer 0 while the form is incomplete
				if (next.getTag() == Integer.valueOf(0)) {
					return;
				}
				saveAndUpdate();
				break;
			case R.id.registered_two_edu:
				intent = new Intent(RegisteredTwo.this, MainActivity.class);
				bundle = new Bundle();
				bundle.putString("fileName", "user_seniority.xml");
				// The returned flag edu tells onActivityResult to fill the education field; marry
				// and address work the same way below.
				bundle.putString("flag", "edu");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			case R.id.registered_two_marry:
				intent = new Intent(RegisteredTwo.this, MainActivity.class);
				bundle = new Bundle();
				bundle.putString("fileName", "user_marry.xml");
				bundle.putString("flag", "marry");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			case R.id.registered_two_now_address:
				// Clicking the editable area field opens the location picker, and its result
				// overwrites whatever was typed.
				intent = new Intent(RegisteredTwo.this, LocationActivity.class);
				bundle = new Bundle();
				bundle.putString("flag", "address");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every keystroke and on setText from onActivityResult. For example, deleting
			// the last character leaves length 0, so the text turns grey and the tag becomes 0.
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
	 * All three lengths must be above 0. With edu and marry chosen but address empty, the result
	 * is grey text and tag 0; typing one character into address makes it blue and tag 1.
	 */
	private boolean checkFull() {
		if (edu.getText().length() == 0 || marry.getText().length() == 0 || address.getText().length() == 0) {
			nextText.setTextColor(getResources().getColor(R.color.grey_999999));
			next.setTag(0);
			return false;
		} else {
			nextText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
			next.setTag(1);
			return true;
		}
	}

	private void saveAndUpdate() {
		// The tag only reflects the last checkFull call, so the fields are checked again before
		// sending.
		if (!checkFull()) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Name, gender, phone and email are read from shared preferences under the
		// register-prefixed keys, not from this screen.
		map.put("name", appContext.sharedPreUtil.getValByKeyFromShared("registername"));// 姓名
		map.put("gender", appContext.sharedPreUtil.getValByKeyFromShared("registergender"));// 性别
		map.put("phonenum", appContext.sharedPreUtil.getValByKeyFromShared("registerphonenum"));// 电话号码
		map.put("email", appContext.sharedPreUtil.getValByKeyFromShared("registeremail"));// 电子邮箱
		map.put("education", edu.getText().toString());// 学历
		map.put("marital_status", marry.getText().toString());// 婚姻状况
		map.put("current_area", address.getText().toString());// 现居地区
		// Birthday and political status go as empty strings, so the basic JSON always carries all
		// nine keys.
		map.put("birthday", "");// 出生年月
		map.put("politics_status", "");// 政治面貌
		Gson gson = new Gson();
		// Gson serialises the map to one JSON object string; key order follows the HashMap and is
		// not fixed.
		String json = gson.toJson(map);
		loadNet(json);
	}

	/**
	 * 提交简历基本信息
	 **/
	private void loadNet(String... args) {
		// Sends the JSON as the basic form field next to the session token; only args[0] is read.
		String url = appContext.HOSTNAME_PORT + "/resume-edit-basic";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", appContext.TOKEN);
		map.put("basic", args[0]);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
			@Override
			public void getStringData(String str) {
				// Any string response counts as success: it is logged under the tag 注册2, then the
				// pager is refreshed, job detail opened, tracked activities closed and this one
				// finished.
				Log.i("注册2", str + "");
				appContext.viewPageAdapter.notifyDataSetChanged();
				appContext.goToJobDetail(RegisteredTwo.this);
				AppManager.getAppManager().finishAllActivityExceptMain();
				finish();
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {
			}

			@Override
			public void errorMsg(String str) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode is not checked: any non-null returned intent is applied, and a null one
		// changes nothing.
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			String backMsg = intent.getStringExtra("backMsg");
			if (flag.equals("edu")) {
				edu.setText(backMsg);
			} else if (flag.equals("marry")) {
				marry.setText(backMsg);
			} else if (flag.equals("address")) {
				// setText on the area also fires the watcher, so checkFull runs twice for an
				// address result; both runs give the same state.
				address.setText(backMsg);
			}
			checkFull();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every exit, whether from back or after a successful post.
		appContext.activity_out(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can record this screen's
		// visits.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
