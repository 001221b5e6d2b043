/*
 * Shows one sent record. A header is built from the Support map passed in, and a status timeline
 * is fetched from the server for the job id. initData fills the header, hides the contact,
 * interview, first-review and viewed rows, and then calls loadNet. loadNet parses the GET response
 * with SendRecordDetailJsonAnalytic and passes the result to showMsg. showMsg uses the last
 * entry's status to decide which rows reappear, then fills each row's text and time from the
 * matching entries. Tapping the company header opens JobDetailActivity for the same job.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.jsonAnalytic.SendRecordDetailJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendRecordDetailActivity extends Activity {

	private LinearLayout back;
	private LinearLayout companyDetailLinear;
	private ImageView companyImage;
	private TextView jobName;
	private TextView companyName;
	private TextView jobMoney;
	private TextView jobTime;
	private LinearLayout linkLinear;
	private TextView linkManText;
	private TextView linkMobileText;
	private TextView interViewTime;
	private TextView interViewAddress;
	private LinearLayout interViewLinear;
	private LinearLayout firstLinear;
	private LinearLayout lookLinear;
	private ImageView interViewImage;
	private TextView interViewText;
	private TextView interViewTime1;
	private ImageView firstImage;
	private TextView firstText;
	private TextView firstTime;
	private ImageView lookImage;
	private TextView lookText;
	private TextView lookTime;
	private ImageView sendImage;
	private TextView sendText;
	private TextView sendTime;

	private List<LinearLayout> linearList = new ArrayList<LinearLayout>();

	private SendRecordDetailJsonAnalytic jsonAnalytic;
	private AppContext appContext;
	/**
	 * Set from the jobId extra and used in two places: the request path and the id passed to
	 * JobDetailActivity.
	 */
	private String jobId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_record_detail);
		appContext = (AppContext) getApplication();
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		companyDetailLinear = (LinearLayout) findViewById(R.id.company_message_linear);
		companyImage = (ImageView) findViewById(R.id.company_image);
		jobName = (TextView) findViewById(R.id.job_name);
		companyName = (TextView) findViewById(R.id.company_name);
		jobMoney = (TextView) findViewById(R.id.money);
		jobTime = (TextView) findViewById(R.id.release_time);
		linkLinear = (LinearLayout) findViewById(R.id.send_interview_detail_linear);
		linkManText = (TextView) findViewById(R.id.send_linkman);
		linkMobileText = (TextView) findViewById(R.id.send_link_mobile);
		interViewTime = (TextView) findViewById(R.id.send_interview_time);
		interViewAddress = (TextView) findViewById(R.id.send_interview_address);
		interViewLinear = (LinearLayout) findViewById(R.id.send_interview_linear);
		interViewImage = (ImageView) findViewById(R.id.send_interview_image);
		interViewText = (TextView) findViewById(R.id.send_interview_text);
		interViewTime1 = (TextView) findViewById(R.id.send_interview_time1);

		firstLinear = (LinearLayout) findViewById(R.id.send_first_linear);
		firstImage = (ImageView) findViewById(R.id.send_first_image);
		firstText = (TextView) findViewById(R.id.send_first_text);
		firstTime = (TextView) findViewById(R.id.send_first_time);

		lookLinear = (LinearLayout) findViewById(R.id.send_look_linear);
		lookImage = (ImageView) findViewById(R.id.send_look_image);
		lookText = (TextView) findViewById(R.id.send_look_text);
		lookTime = (TextView) findViewById(R.id.send_look_time);

		sendImage = (ImageView) findViewById(R.id.send_ok_image);
		sendText = (TextView) findViewById(R.id.send_ok_text);
		sendTime = (TextView) findViewById(R.id.send_ok_time);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		companyDetailLinear.setOnClickListener(buttonListener);

	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// The job name comes from the keyed tag set in initData, while the id comes from the
			// jobId field rather than the view's default tag.
			case R.id.company_message_linear:
				Intent intent = new Intent(SendRecordDetailActivity.this,
						JobDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", jobId);
				bundle.putString("jobName", v.getTag(R.id.tag_job_name)
						.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				// Called right after startActivity, which pairs it with the activity_out call in
				// finish.
				appContext.activity_in(SendRecordDetailActivity.this);
				break;
			}

		}
	};

	public void initData() {
		Intent intent = getIntent();
		jobId = intent.getExtras().getString("jobId");
		Support support = intent.getParcelableExtra("support");
		Map<String, Object> dataMap = support.getMap();
		// The default tag and the keyed tag are stored separately on the view, so the second call
		// does not replace the first.
		companyDetailLinear.setTag(jobId);
		companyDetailLinear.setTag(R.id.tag_job_name, dataMap.get("job_name")
				.toString());
		jobName.setText(dataMap.get("job_name").toString());
		companyName.setText(dataMap.get("company_name").toString());
		String salary;
		// A salary_end of "0" shows a fixed text instead of a range. Otherwise, salary_start 8 and
		// salary_end 15 give "8k-15k".
		if (dataMap.get("salary_end").equals("0")) {
			salary = "面议";
		} else {
			salary = dataMap.get("salary_start").toString() + "k" + "-"
					+ dataMap.get("salary_end").toString() + "k";
		}
		jobMoney.setText(salary);
		jobTime.setText(StringUtils.date4Time(dataMap.get("dt_update")
				.toString()));
		String CompanyImageUrl = dataMap.get("image").toString();
		// An empty image value shows the placeholder drawable. Otherwise the view is tagged with
		// the URL before the image is requested through appContext's cache.
		if (CompanyImageUrl == null || CompanyImageUrl.length() == 0) {
			companyImage.setImageDrawable(getResources().getDrawable(
					R.drawable.image_place));
		} else {
			companyImage.setTag(CompanyImageUrl);
			appContext.getHeadBitmapFromCache(CompanyImageUrl, companyImage,
					false);
		}
		jsonAnalytic = new SendRecordDetailJsonAnalytic();
		// These four rows start hidden and only showMsg makes them visible again, so they stay
		// hidden when the request fails or the parser returns null.
		linkLinear.setVisibility(View.GONE);
		interViewLinear.setVisibility(View.GONE);
		firstLinear.setVisibility(View.GONE);
		lookLinear.setVisibility(View.GONE);
		loadNet();

	}

	public void showMsg(List<Map<String, Object>> list) {
		// Only the last entry's status drives visibility, so the list must hold at least one
		// entry.
		String light = list.get(list.size() - 1).get("status").toString();
		Log.i("asdasd", light + "");
		// "notify" shows all four rows. "pass" and "deny" show the first-review and viewed rows
		// with different icons. "viewed" shows only the viewed row, and "post" only changes the
		// sent icon without toggling any row.
		if (light.equals("notify")) {
			linkLinear.setVisibility(View.VISIBLE);
			interViewLinear.setVisibility(View.VISIBLE);
			firstLinear.setVisibility(View.VISIBLE);
			lookLinear.setVisibility(View.VISIBLE);
		} else if (light.equals("pass")) {
			firstImage.setImageResource(R.drawable.ytg);
			firstLinear.setVisibility(View.VISIBLE);
			lookLinear.setVisibility(View.VISIBLE);
		} else if (light.equals("deny")) {
			firstImage.setImageResource(R.drawable.bhs);
			firstLinear.setVisibility(View.VISIBLE);
			lookLinear.setVisibility(View.VISIBLE);
		} else if (light.equals("viewed")) {
			lookImage.setImageResource(R.drawable.bck);
			lookLinear.setVisibility(View.VISIBLE);
		}else if(light.equals("post")){
			sendImage.setImageResource(R.drawable.tdcg);
		}
		// Every entry is visited, so text is filled in even for rows that stay hidden. If two
		// entries share a status, the values of the later one win.
		for (int i = 0; i < list.size(); i++) {
			// A "notify" entry must carry username, mobile, invite_time, address and time, since
			// each is read with toString.
			if (list.get(i).get("status").equals("notify")) {
				linkManText.setText(list.get(i).get("username").toString());
				linkMobileText.setText(list.get(i).get("mobile").toString());
				interViewTime.setText(list.get(i).get("invite_time").toString());
				interViewAddress.setText(list.get(i).get("address").toString());
				interViewText.setText(list.get(i).get("username").toString()
						+ " "
						+ getResources().getString(R.string.send_invite));
				interViewTime1.setText(list.get(i).get("time").toString());
			} else if (list.get(i).get("status").equals("deny")) {
				firstText.setText(R.string.send_first_no);
				firstTime.setText(list.get(i).get("time").toString());
			} else if (list.get(i).get("status").equals("pass")) {
				firstText.setText(R.string.send_first_ok);
				firstTime.setText(list.get(i).get("time").toString());
			} else if (list.get(i).get("status").equals("viewed")) {
				lookTime.setText(list.get(i).get("time").toString());
			} else if (list.get(i).get("status").equals("post")) {
				sendTime.setText(list.get(i).get("time").toString());
			}
		}
	}

	public void loadNet() {
		// Builds the GET path from fixed segments, so job 42 gives /message-full/job-42/token-
		// followed by the token.
		String loadPath = AppContext.HOSTNAME_PORT + "/message-full" + "/job-"
				+ jobId + "/token-" + AppContext.TOKEN;
		VolleyUtils.getInstance().volleyGetMethod(loadPath,
				new StringCallBack() {

					@Override
					public void getStringData(String string) {
						List<Map<String, Object>> list = jsonAnalytic
								.getList(string);
						// A null from the parser is treated as a network failure, the same as a
						// failed request in errorMsg.
						if (list != null) {
							showMsg(list);
						} else {
							Toast.makeText(SendRecordDetailActivity.this,
									"网络异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void getBitmapData(Bitmap bitmap) {
					}

					@Override
					public void errorMsg(String string) {
						Toast.makeText(SendRecordDetailActivity.this,
								"网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
		// Every close goes through here, so activity_out runs whether the user taps back or the
		// activity is finished another way.
		appContext.activity_out(SendRecordDetailActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

}
