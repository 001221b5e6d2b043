/*
 * Edits one school-job entry of a resume and posts the full job list back to the server. The
 * launching intent gives a "position" extra and a Support parcel whose map holds the list under
 * "schoolJob". For an index position, initData prefills the form from that entry. Text watchers
 * and both date-picker results call checkFull to recolor the save label. Save and delete derive a
 * new list from dataList, serialize it with Gson and pass it to loadNet, which closes the screen
 * only on success.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生工作职务
 *
 */
public class ResumeSchoolDutyActivity extends Activity {

	private EditText dutyNameEdit, schoolNameEdit, dutyDescEdit;
	/**
	 * Both times come only from picker results, and checkFull requires both to be non-empty.
	 */
	private TextView workInTime, workOutTime, saveText, descFontLength;
	private AppContext appContext;
	private LinearLayout back, save;
	/**
	 * Holds "", "add" or a decimal index into dataList. It is read in initData, save and delete.
	 */
	private String position;
	private RelativeLayout deleteRelative;
	/**
	 * This is the parcel's list. It is never changed here; every post is built from a copy.
	 */
	private List<Map<String, Object>> dataList;
	private Support support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_school_duty);
		appContext = (AppContext) getApplication();
		initView();
		initEvent();
		// initData comes last so that its setText calls reach the watchers already attached, which
		// updates the description count and the save color for an existing entry.
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		saveText = (TextView) findViewById(R.id.save_text);
		dutyNameEdit = (EditText) findViewById(R.id.school_duty_name_edit);
		schoolNameEdit = (EditText) findViewById(R.id.school_duty_school_name_edit);
		workInTime = (TextView) findViewById(R.id.school_duty_in_time);
		workOutTime = (TextView) findViewById(R.id.school_duty_out_time);
		dutyDescEdit = (EditText) findViewById(R.id.school_duty_desc_edit);
		deleteRelative = (RelativeLayout) findViewById(R.id.school_duty_delete);
		descFontLength = (TextView) findViewById(R.id.school_duty_desc_font_length);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		workInTime.setOnClickListener(buttonListener);
		workOutTime.setOnClickListener(buttonListener);
		deleteRelative.setOnClickListener(buttonListener);
		dutyNameEdit.addTextChangedListener(watcher);
		schoolNameEdit.addTextChangedListener(watcher);
		dutyDescEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the description's length; 1200 is the upper bound enforced in
				// checkFull.
				descFontLength.setText(s.length() + "");
				checkFull();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Written only when deleting; saveAndUpdate has its own local of the same name.
	 */
	private List<Map<String, Object>> tempList = null;
	private boolean isWorkDuty = false;

	public void initData() {
		Intent intent = getIntent();
		// An empty position skips reading the parcel, so dataList stays null; only the save path
		// handles that, by starting an empty list.
		position = intent.getExtras().getString("position");
		if (!position.equals("")) {
			if (position.equals("add")) {
				support = (Support) intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get("schoolJob");
				Log.i("asdwasdasfa", "" + dataList);
			} else {
				deleteRelative.setVisibility(View.VISIBLE);
				support = (Support) intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get("schoolJob");
				// Requires position to parse as a valid index and the entry to hold non-null
				// "job_name", "school_name", "start_time", "end_time" and "job_info", each read
				// with toString.
				dutyNameEdit.setText(dataList.get(Integer.parseInt(position)).get("job_name").toString());
				schoolNameEdit.setText(dataList.get(Integer.parseInt(position)).get("school_name").toString());
				workInTime.setText(dataList.get(Integer.parseInt(position)).get("start_time").toString());
				workOutTime.setText(dataList.get(Integer.parseInt(position)).get("end_time").toString());
				dutyDescEdit.setText(dataList.get(Integer.parseInt(position)).get("job_info").toString());
			}
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.save:
					saveAndUpdate();
					break;
				case R.id.school_duty_in_time:
					Intent intent = new Intent(ResumeSchoolDutyActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", "year_month.xml");
					bundle.putString("flag", "start_time");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					break;
				// Both pickers use request code 0, so onActivityResult tells them apart only by
				// the "flag" extra: "start_time" or "end_time".
				case R.id.school_duty_out_time:
					Intent intent1 = new Intent(ResumeSchoolDutyActivity.this, MainActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("fileName", "year_month.xml");
					bundle1.putString("flag", "end_time");
					intent1.putExtras(bundle1);
					startActivityForResult(intent1, 0);
					break;
				case R.id.school_duty_delete:
					// With one job left, deleting sends a single entry whose fields are all empty
					// strings instead of an empty array.
					if (dataList.size() == 1) {
						tempList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("job_name", "");
						map.put("school_name", "");
						map.put("start_time", "");
						map.put("end_time", "");
						map.put("job_info", "");
						tempList.add(map);
					} else {
						// A copy, so dataList keeps the entry for a retry after a failed request.
						tempList = new ArrayList<Map<String, Object>>(dataList);
						// Integer.parseInt yields an int, so remove drops by index. For 4 jobs and
						// position "2", entries 0, 1 and 3 are posted.
						tempList.remove(Integer.parseInt(position));
					}
					Gson gson = new Gson();
					String data = gson.toJson(tempList);
					loadNet(data);
					break;
			}
		}

	};
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i("qweqwesxzx", "" + s);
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
	 * The label color is only a hint and save is always clickable, so the check is repeated before
	 * building the list.
	 */
	private void saveAndUpdate() {
		if (!checkFull()) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			List<Map<String, Object>> tempList;
			if (position.equals("")) {
				tempList = new ArrayList<Map<String, Object>>();
			} else if (position.equals("add")) {
				tempList = new ArrayList<Map<String, Object>>(dataList);
			} else {
				// The replaced entry leaves its slot and the updated one is appended: [a, b, c]
				// with position "0" becomes [b, c, a'].
				tempList = new ArrayList<Map<String, Object>>(dataList);
				tempList.remove(Integer.parseInt(position));
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("job_name", dutyNameEdit.getText().toString());
			map.put("school_name", schoolNameEdit.getText().toString());
			map.put("start_time", workInTime.getText().toString());
			map.put("end_time", workOutTime.getText().toString());
			map.put("job_info", dutyDescEdit.getText().toString());
			tempList.add(map);
			Gson gson = new Gson();
			String data = gson.toJson(tempList);
			loadNet(data);
		}
	}

	/**
	 * The request posts the JSON list under "school_job" with the token. Only a success callback
	 * closes the screen; an error is shown as a toast.
	 */
	private void loadNet(String... args) {
		// Every save or delete sends the entire job list under "school_job".
		String url = appContext.HOSTNAME_PORT + "/resume-edit-school_job";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", appContext.TOKEN);
		map.put("school_job", args[0]);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {

			@Override
			public void getStringData(String data) {
				Toast.makeText(ResumeSchoolDutyActivity.this, "成功", Toast.LENGTH_SHORT).show();
				Log.i("asdasd", "" + data);
				finish();
			}

			@Override
			public void getBitmapData(Bitmap data) {

			}

			@Override
			public void errorMsg(String msg) {
				Toast.makeText(ResumeSchoolDutyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns with no intent are ignored. A returned intent must include "flag", since equals
		// is called on it directly.
		if (data != null) {
			String flag = data.getStringExtra("flag");
			String backMsg = data.getStringExtra("backMsg");
			if (flag.equals("start_time")) {
				workInTime.setText(backMsg);
			} else if (flag.equals("end_time")) {
				workOutTime.setText(backMsg);
			}
			checkFull();
		}
	}

	private boolean checkFull() {
		boolean isFull = false;
		// Complete means all five fields are non-empty and the description is between 1 and 1200
		// characters; any failure turns the label grey.
		if (dutyNameEdit.getText().toString().length() == 0
				|| schoolNameEdit.getText().length() == 0
				|| workInTime.getText().length() == 0
				|| workOutTime.getText().length() == 0
				|| dutyDescEdit.getText().length() <= 0
				|| dutyDescEdit.getText().length() > 1200) {
			isFull = false;
			saveText.setTextColor(getResources().getColor(R.color.grey_999999));
		} else {
			isFull = true;
			saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
		}
		return isFull;
	}

	@Override
	public void finish() {
		super.finish();
		// Overridden so that back and a successful post both call activity_out after the activity
		// finishes.
		appContext.activity_out(this);
	}

	public void onResume() {
		super.onResume();
		// Umeng's page tracking expects onResume and onPause to be called as a pair.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
