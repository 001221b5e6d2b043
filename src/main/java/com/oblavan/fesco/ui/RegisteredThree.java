/*
 * Collects a job expectation in four text fields, posts it to the server and, on a reply, hands
 * off to the job detail screen. Clicking the address or salary field starts a picker for a result.
 * onActivityResult copies the returned text into the field named by the "flag" extra and reruns
 * checkFull, which keeps the next button's tag and colour in step with whether all four fields are
 * non-empty. The next handler reads that tag, saveAndUpdate builds a JSON map from the fields, and
 * loadNet posts it with the session token.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Registration step that collects the expected city and salary, with the industry and job at
 * their preset 不限, and posts them as the résumé's job expectation.
 */
public class RegisteredThree extends Activity {

	private LinearLayout back;// 返回
	private LinearLayout next;// 下一步
	private TextView nextText;// 下一步文本
	private TextView expectAddress;// 期望城市地区
	private TextView expectIndustry;// 期望行业
	private TextView expectJob;// 期望职位
	private TextView expectMoney;// 期望薪水
	/**
	 * Application object cast in onCreate; supplies the host, token, pager adapter and screen
	 * transitions used below.
	 */
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_three);
		appContext = (AppContext) getApplication();
		// Registering lets AppManager.finishAllActivityExceptMain close this screen after a
		// successful post.
		AppManager.getAppManager().addActivity(this);

		// Order matters: initEvent needs the views found by initView, and initData sets the
		// disabled tag that the next handler checks.
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		next = (LinearLayout) findViewById(R.id.next);
		nextText = (TextView) findViewById(R.id.next_text);
		expectAddress = (TextView) findViewById(R.id.registered_three_expect_address);
		expectIndustry = (TextView) findViewById(R.id.registered_three_expect_industry);
		expectJob = (TextView) findViewById(R.id.registered_three_expect_job);
		expectMoney = (TextView) findViewById(R.id.registered_three_expect_money);
	}

	public void initEvent() {
		back.setOnClickListener(this.buttonListener);
		next.setOnClickListener(this.buttonListener);
		expectAddress.setOnClickListener(this.buttonListener);
		expectIndustry.setOnClickListener(this.buttonListener);
		expectJob.setOnClickListener(this.buttonListener);
		expectMoney.setOnClickListener(this.buttonListener);
	}

	public void initData() {
		// Tag 0 marks next as disabled until checkFull sets 1; with no tag, getTag would be null
		// and the first click would reach saveAndUpdate.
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
			case R.id.registered_three_expect_address:
				intent = new Intent(RegisteredThree.this, LocationActivity.class);
				bundle = new Bundle();
				// onActivityResult picks the field to fill from this flag when it comes back, not
				// from the request code, which is 0 for both pickers.
				bundle.putString("flag", "expectAddress");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				appContext.activity_in(RegisteredThree.this);
				break;
			case R.id.registered_three_expect_money:
				intent = new Intent(RegisteredThree.this, MainActivity.class);
				bundle = new Bundle();
				bundle.putString("fileName", "money.xml");
				// The flag expectMoney routes the chosen value into expectMoney in
				// onActivityResult.
				bundle.putString("flag", "expectMoney");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};

	/**
	 * Enables next only when every field has text. For example, with address and salary filled but
	 * job empty, job's length is 0, so the text turns grey and the tag becomes 0; once all four
	 * lengths are above 0 the text turns blue and the tag becomes 1.
	 */
	private boolean checkFull() {
		if (expectAddress.getText().length() == 0 || expectIndustry.getText().length() == 0 || expectJob.getText().length() == 0 || expectMoney.getText().length() == 0) {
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
		// The tag only reflects the last checkFull call, so the fields are checked again here
		// before anything is sent.
		if (!checkFull()) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("area", expectAddress.getText().toString());// 期望城市
		map.put("expect_salary", expectMoney.getText().toString());// 期望薪水
		map.put("trade", expectIndustry.getText().toString());// 期望行业
		map.put("title", expectJob.getText().toString());// 期望职位
		// status is always sent as an empty string, so the map always carries all five keys.
		map.put("status", "");
		Gson gson = new Gson();
		// Gson turns the map into one JSON object string such as {"area":"…","title":"…",…}; with
		// a HashMap the key order in that string is not fixed.
		String json = gson.toJson(map);
		loadNet(json);
	}

	/**
	 * 提交求职期望
	 **/
	private void loadNet(String... args) {
		// Sends the JSON as the expect form field next to the session token; only args[0] is read,
		// so callers pass exactly one string.
		String url = appContext.HOSTNAME_PORT + "/resume-edit-expect";
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", appContext.TOKEN);
		map.put("expect", args[0]);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
			@Override
			public void getStringData(String str) {
				// Runs on any string response: refresh the pager, open job detail, close the other
				// tracked activities, then finish this one. A failed post shows 网络异常 and
				// leaves this screen open.
				appContext.viewPageAdapter.notifyDataSetChanged();
				appContext.goToJobDetail(RegisteredThree.this);
				AppManager.getAppManager().finishAllActivityExceptMain();
				finish();
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {
			}

			@Override
			public void errorMsg(String str) {
				Toast.makeText(RegisteredThree.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode is not checked: any non-null returned intent is applied, and a null intent
		// changes nothing.
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			String backMsg = intent.getStringExtra("backMsg");
			if (flag.equals("expectAddress")) {
				expectAddress.setText(backMsg);
			} else if (flag.equals("expectIndustry")) {
				expectIndustry.setText(backMsg);
			} else if (flag.equals("expectJob")) {
				expectJob.setText(backMsg);
			} else if (flag.equals("expectMoney")) {
				expectMoney.setText(backMsg);
			}
			// Runs after every returned intent so the next button matches the new text.
			checkFull();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every exit, both from the back button and after a successful post.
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
