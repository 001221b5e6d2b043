/*
 * Lets the user add, change or delete one entry of the work list carried in the Support
 * parcelable, then posts the whole rebuilt list to the server. initData reads the position extra.
 * An empty string means there is no list yet, "add" means a new entry, and any other value is an
 * index whose fields are loaded into the form. Every text change and date pick runs checkFull,
 * which greys or highlights the save label. saveAndUpdate and the delete click each build a fresh
 * list, serialize it with Gson and pass it to loadNet, and the screen closes only when the post
 * succeeds.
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

public class ResumeWorkActivity extends Activity {

	private LinearLayout back;
	private LinearLayout save;
	private EditText companyNameEdit;
	private EditText companyHyEdit;
	private EditText workNameEdit;
	private EditText workAddressEdit;
	private TextView workInTime;
	private TextView workOutTime;
	private EditText workDutyText;
	private TextView saveText;

	private RelativeLayout deleteRelative;
	/**
	 * Holds "", "add" or a decimal index into dataList, and is parsed with Integer.parseInt each
	 * time it is used as an index.
	 */
	private String position;
	private AppContext appContext;
	private List<Map<String, Object>> dataList;
	private List<Map<String, Object>> workList;
	private Support support;
	/**
	 * Only the delete click fills this field; saveAndUpdate declares its own local list of the
	 * same name.
	 */
	private List<Map<String, Object>> tempList = null;

	private TextView dutySize;
	private boolean isWorkDuty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_work);
		appContext = (AppContext) getApplication();
		initView();
		initEvent();
		// initData runs after initView because loading an existing entry writes into the form
		// fields that initView looks up.
		initData();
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
			// Both date fields open the same picker screen with the same layout file; the flag
			// extra comes back in onActivityResult and picks which field gets the chosen value.
			case R.id.work_in_time:
				Intent inTimeIntent = new Intent(ResumeWorkActivity.this,
						MainActivity.class);
				Bundle bundle5 = new Bundle();
				bundle5.putString("fileName", "year_month.xml");
				bundle5.putString("flag", "start_time");
				inTimeIntent.putExtras(bundle5);
				startActivityForResult(inTimeIntent, 0);
				break;
			case R.id.work_out_time:
				Intent outTimeIntent = new Intent(ResumeWorkActivity.this,
						MainActivity.class);
				Bundle bundle6 = new Bundle();
				bundle6.putString("fileName", "year_month.xml");
				bundle6.putString("flag", "end_time");
				outTimeIntent.putExtras(bundle6);
				startActivityForResult(outTimeIntent, 0);
				break;
			// When the entry is the only one, the posted list holds a single map with all seven
			// keys set to empty strings rather than an empty array.
			case R.id.resume_work_delete:
				if (dataList.size() == 1) {
					tempList = new ArrayList<Map<String, Object>>();
					Map map = new HashMap<String, String>();
					map.put("duty", "");
					map.put("area", "");
					map.put("start_time", "");
					map.put("title", "");
					map.put("trade", "");
					map.put("end_time", "");
					map.put("company", "");
					tempList.add(map);
				} else {
					// A copy, so dataList keeps the entry for a retry after a failed request.
					tempList = new ArrayList<Map<String, Object>>(dataList);
					tempList.remove(Integer.parseInt(position));
				}
				Gson gson = new Gson();
				String json = gson.toJson(tempList);
				loadNet(json);
				break;

			}
		}
	};

	public void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		saveText = (TextView) findViewById(R.id.save_text);
		companyNameEdit = (EditText) findViewById(R.id.work_company_name_edit);
		companyHyEdit = (EditText) findViewById(R.id.work_company_hy_edit);
		workNameEdit = (EditText) findViewById(R.id.work_job_name_edit);
		workAddressEdit = (EditText) findViewById(R.id.work_address_edit);
		workInTime = (TextView) findViewById(R.id.work_in_time);
		workOutTime = (TextView) findViewById(R.id.work_out_time);
		workDutyText = (EditText) findViewById(R.id.work_duty_edit);
		deleteRelative = (RelativeLayout) findViewById(R.id.resume_work_delete);
		dutySize = (TextView) findViewById(R.id.work_duty_size);
	}

	public void initEvent() {
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		workInTime.setOnClickListener(buttonListener);
		workOutTime.setOnClickListener(buttonListener);
		deleteRelative.setOnClickListener(buttonListener);

		companyNameEdit.addTextChangedListener(watcher);
		companyHyEdit.addTextChangedListener(watcher);
		workNameEdit.addTextChangedListener(watcher);
		workAddressEdit.addTextChangedListener(watcher);
		// The duty field gets its own watcher so the character counter updates on every change,
		// just before the completeness check.
		workDutyText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length, so 37 typed characters display "37"; checkFull rejects
				// anything over 1200.
				dutySize.setText(s.length()+"");
				checkFull();
			}
		});
	}

	/**
	 * Shared by the four single-line text fields; each change re-runs checkFull so the save
	 * label's colour follows the form.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("qweqwesxzx", s + "");
			checkFull();
		}
	};

	public void initData() {
		Intent intent = getIntent();
		// The position extra must be present; an empty value leaves dataList unset, and
		// saveAndUpdate copes with that by starting a new list.
		position = intent.getExtras().getString("position");
		if (!position.equals("")) {
			if (position.equals("add")) {
				support = intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get(
						"work");
			} else {
				// The delete row is made visible only when an existing entry is being edited.
				deleteRelative.setVisibility(View.VISIBLE);
				support = intent.getParcelableExtra("support");
				dataList = (List<Map<String, Object>>) support.getMap().get(
						"work");
				// Each value is read with toString, so the entry at this index must hold all seven
				// keys.
				companyNameEdit.setText(dataList.get(Integer.parseInt(position))
						.get("company").toString());
				companyHyEdit.setText(dataList.get(Integer.parseInt(position))
						.get("trade").toString());
				workNameEdit.setText(dataList.get(Integer.parseInt(position))
						.get("title").toString());
				workAddressEdit.setText(dataList.get(Integer.parseInt(position))
						.get("area").toString());
				workInTime.setText(dataList.get(Integer.parseInt(position))
						.get("start_time").toString());
				workOutTime.setText(dataList.get(Integer.parseInt(position))
						.get("end_time").toString());
				workDutyText.setText(dataList.get(Integer.parseInt(position))
						.get("duty").toString());
			}
		}
	}

	private void saveAndUpdate() {
		// checkFull also recolours the save label, so a failed save leaves the label grey as well
		// as showing the toast.
		if (checkFull() == false) {
			Toast.makeText(ResumeWorkActivity.this, "请填写完整", Toast.LENGTH_SHORT)
					.show();
		} else {
			List<Map<String, Object>> tempList;
			if (position.equals("")) {
				tempList = new ArrayList<Map<String, Object>>();
			} else if (position.equals("add")) {
				// Appends to a copy of dataList, so the new entry comes last in the posted array.
				tempList = new ArrayList<Map<String, Object>>(dataList);
			} else {
				// With three entries and position "1", the copy [a, b, c] becomes [a, c] and the
				// edited entry is appended, giving [a, c, b']. An edited entry therefore moves to
				// the end of the posted list.
				tempList = new ArrayList<Map<String, Object>>(dataList);
				tempList.remove(Integer.parseInt(position));
			}
			// Uses the same seven keys that initData reads back, so an entry saved here can be
			// opened again for editing.
			Map map = new HashMap<String, String>();
			map.put("duty", workDutyText.getText().toString());
			map.put("area", workAddressEdit.getText().toString());
			map.put("start_time", workInTime.getText().toString());
			map.put("end_time", workOutTime.getText().toString());
			map.put("title", workNameEdit.getText().toString());
			map.put("company", companyNameEdit.getText().toString());
			map.put("trade", companyHyEdit.getText().toString());
			tempList.add(map);
			Gson gson = new Gson();
			String json = gson.toJson(tempList);
			loadNet(json);
		}
	}

	/**
	 * Posts the JSON array as the career field together with the shared token; only params[0] is
	 * used.
	 */
	private void loadNet(String... params) {
		String loadPath = AppContext.HOSTNAME_PORT + "/resume-edit-career";
		Map<String, String> edit = new HashMap<String, String>();
		edit.put("token", AppContext.TOKEN);
		edit.put("career", params[0]);
		VolleyUtils.getInstance().volleyPostMethod(loadPath, edit,
				new StringCallBack() {

					@Override
					public void getStringData(String string) {
						Toast.makeText(ResumeWorkActivity.this, "成功",
								Toast.LENGTH_SHORT).show();
						Log.i("asdasd", string + "");
						// The screen closes only on success; a failed request leaves the form
						// open with a notice.
						finish();
					}

					@Override
					public void getBitmapData(Bitmap bitmap) {
					}

					@Override
					public void errorMsg(String string) {
						Toast.makeText(ResumeWorkActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when the picker returns without a result, which leaves both dates
		// unchanged. requestCode is not checked, so the flag extra alone selects the field.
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

	/**
	 * Returns true only when all six single-line fields are non-empty and the duty text has 1 to
	 * 1200 characters. As a side effect it turns the save label blue on true and grey on false.
	 * For example, 1201 duty characters give grey and false.
	 */
	private boolean checkFull() {
		boolean fullBoolean;
		if (companyNameEdit.getText().toString().length() == 0
				|| companyHyEdit.getText().length() == 0
				|| workNameEdit.getText().length() == 0
				|| workAddressEdit.getText().length() == 0
				|| workInTime.getText().length() == 0
				|| workOutTime.getText().length() == 0
				|| workDutyText.getText().length() <= 0
				|| workDutyText.getText().length() > 1200) {
			saveText.setTextColor(getResources().getColor(R.color.grey_999999));
			fullBoolean = false;
		} else {
			saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
			fullBoolean = true;
		}

		return fullBoolean;
	}

	@Override
	public void finish() {
		super.finish();
		// Every close goes through here, including the one after a successful post, so
		// activity_out runs each time.
		appContext.activity_out(ResumeWorkActivity.this);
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
