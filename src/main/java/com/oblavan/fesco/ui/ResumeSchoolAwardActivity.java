/*
 * Edits one school-award entry of a resume and posts the whole award list back to the server. The
 * launching intent supplies a "position" extra and a Support parcel whose map holds the current
 * list under "schoolAward". When position is an index, initData fills the form from that entry.
 * Text watchers and the date-picker result call checkFull, which recolors the save label. Save and
 * delete each build a fresh list from dataList, serialize it with Gson and pass it to loadNet,
 * whose success callback closes the screen.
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
 * 学生奖励经历
 *
 */
public class ResumeSchoolAwardActivity extends Activity {

	/**
	 * The one time field is filled only from the year-month picker result. There is no end-time
	 * view, so every saved entry carries an empty "end_time".
	 */
	private EditText awardNameEdit, schoolNameEdit, awardDescEdit;
	private TextView awardTime, saveText, descFontLength;
	private AppContext appContext;
	private LinearLayout back, save;
	/**
	 * Holds "", "add" or a decimal index into dataList, copied from the intent in initData. Every
	 * branch in save and delete is chosen on this value.
	 */
	private String position;
	private RelativeLayout deleteRelative;
	/**
	 * Comes from the Support parcel. Save and delete work on copies and do not modify it, so it
	 * still holds the launch state after a failed post.
	 */
	private List<Map<String, Object>> dataList;
	private Support support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_school_award);
		appContext = (AppContext) getApplication();
		// The listeners must be attached before initData runs, because its setText calls fire the
		// watchers. That is what sets the character count and the save color for a prefilled
		// entry.
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		saveText = (TextView) findViewById(R.id.save_text);
		awardNameEdit = (EditText) findViewById(R.id.school_award_name_edit);
		schoolNameEdit = (EditText) findViewById(R.id.school_award_school_name_edit);
		awardTime = (TextView) findViewById(R.id.school_award_in_time);
		awardDescEdit = (EditText) findViewById(R.id.school_award_desc_edit);
		descFontLength = (TextView) findViewById(R.id.school_award_desc_font_length);
		deleteRelative = (RelativeLayout) findViewById(R.id.school_award_delete);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		awardTime.setOnClickListener(buttonListener);
		deleteRelative.setOnClickListener(buttonListener);
		awardNameEdit.addTextChangedListener(watcher);
		schoolNameEdit.addTextChangedListener(watcher);
		awardDescEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the description's current length in characters; checkFull rejects anything
				// above 1200.
				descFontLength.setText(s.length() + "");
				checkFull();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Only the delete branch assigns this field. saveAndUpdate declares a local list with the same
	 * name.
	 */
	private List<Map<String, Object>> tempList = null;
	private boolean isWorkDuty = false;

	public void initData() {
		Intent intent = getIntent();
		// With position "" no Support is read and dataList stays null; saveAndUpdate then starts
		// from an empty list. The delete row is made visible only in the index branch.
		position = intent.getExtras().getString("position");
		if (!position.equals("")) {
			if (position.equals("add")) {
				support = (Support) intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get("schoolAward");
			} else {
				deleteRelative.setVisibility(View.VISIBLE);
				support = (Support) intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get("schoolAward");
				// Precondition: position parses as an index within dataList, and that entry has
				// all four keys with non-null values, because each value is read with toString.
				awardNameEdit.setText(dataList.get(Integer.parseInt(position)).get("rewards_name").toString());
				schoolNameEdit.setText(dataList.get(Integer.parseInt(position)).get("school_name").toString());
				awardTime.setText(dataList.get(Integer.parseInt(position)).get("start_time").toString());
				awardDescEdit.setText(dataList.get(Integer.parseInt(position)).get("rewards_info").toString());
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
				case R.id.school_award_in_time:
					Intent intent = new Intent(ResumeSchoolAwardActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", "year_month.xml");
					bundle.putString("flag", "start_time");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					break;
				case R.id.school_award_delete:
					// Deleting the last entry posts a one-element array whose five fields are
					// empty strings, not an empty array.
					if (dataList.size() == 1) {
						tempList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("end_time", "");
						map.put("start_time", "");
						map.put("rewards_name", "");
						map.put("school_name", "");
						map.put("rewards_info", "");
						tempList.add(map);
					} else {
						// A copy, so dataList keeps the entry for a retry after a failed request.
						tempList = new ArrayList<Map<String, Object>>(dataList);
						// parseInt returns a primitive int, so the index overload List.remove(int)
						// is used. With 3 awards and position "1", the posted list keeps entries 0
						// and 2.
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
	 * Save stays clickable while its label is grey, so completeness is checked again here and a
	 * toast is shown when it fails.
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
				// Editing removes the old entry and appends the new one, so the edited award moves
				// to the end: for [a, b, c] and position "1" the posted list is [a, c, b'].
				tempList = new ArrayList<Map<String, Object>>(dataList);
				tempList.remove(Integer.parseInt(position));
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("end_time", "");
			map.put("start_time", awardTime.getText().toString());
			map.put("rewards_name", awardNameEdit.getText().toString());
			map.put("school_name", schoolNameEdit.getText().toString());
			map.put("rewards_info", awardDescEdit.getText().toString());
			tempList.add(map);
			Gson gson = new Gson();
			String data = gson.toJson(tempList);
			loadNet(data);
		}
	}

	/**
	 * Only args[0] is read. The activity closes only on a success callback; after a failure a
	 * toast is shown and the screen stays open with dataList unchanged.
	 */
	private void loadNet(String... args) {
		// The post carries the whole list, not only the changed entry.
		String url = appContext.HOSTNAME_PORT + "/resume-edit-school_rewards";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", appContext.TOKEN);
		map.put("school_rewards", args[0]);
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {

			@Override
			public void getStringData(String data) {
				Toast.makeText(ResumeSchoolAwardActivity.this, "成功", Toast.LENGTH_SHORT).show();
				Log.i("asdasd", "" + data);
				finish();
			}

			@Override
			public void getBitmapData(Bitmap data) {

			}

			@Override
			public void errorMsg(String msg) {
				Toast.makeText(ResumeSchoolAwardActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent is skipped. Otherwise the result must carry a "flag" extra,
		// because equals is called on it, and the flag selects which field backMsg fills. Only
		// "start_time" has a view on this screen.
		if (data != null) {
			String flag = data.getStringExtra("flag");
			String backMsg = data.getStringExtra("backMsg");
			if (flag.equals("start_time")) {
				awardTime.setText(backMsg);
			} else if (flag.equals("end_time")) {

			}
			checkFull();
		}
	}

	private boolean checkFull() {
		boolean isFull = false;
		// The entry is complete only when all four fields are non-empty and the description is 1
		// to 1200 characters long. At 1201 characters, save stays grey.
		if (awardNameEdit.getText().toString().length() == 0 || schoolNameEdit.getText().length() == 0
				|| awardTime.getText().length() == 0 || awardDescEdit.getText().length() <= 0
				|| awardDescEdit.getText().length() > 1200) {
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
		// Runs after super.finish, so both exits, back and a successful post, go through
		// activity_out.
		appContext.activity_out(this);
	}

	public void onResume() {
		super.onResume();
		// The Umeng analytics calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
