/*
 * Edits one row of the résumé's education list, or adds one, and saves by posting the whole list
 * as JSON. initData reads the "position" extra and the Support parcel: "add" appends a row, a
 * numeric string selects an existing row and shows the delete button, and an empty string starts a
 * new list. Text edits and picker results both run checkFull, which colours the save label and
 * gates saving. Save and delete each build a new list from eduList and pass its JSON to loadNet,
 * whose success callback closes the screen.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/** 编辑教育背景 */
public class ResumeEduActivity extends Activity{

	private LinearLayout back;				//返回按钮
	private LinearLayout save;				//保存按钮
	private TextView saveText;
	
	private EditText schoolNameEdit;		//学校名称输入框
	private EditText majorEdit;				//专业输入框
	private EditText classEdit;				//班级输入框
	
	private TextView entranceText;			//入学时间选择
	private TextView graduateText;			//毕业时间选择
	private TextView eduText;				//学历选择
	
	private RelativeLayout delete;			//删除按钮
	
	private AppContext appContext;
	private Support support;
	/**
	 * Rows of the "edu" entry in the passed Support map, each read with the keys school, major,
	 * classroom, start_time, end_time and degree; null when position is empty.
	 */
	private List<Map<String, Object>> eduList;
	/**
	 * Written only by the delete handler; saveAndUpdate declares its own local list of the same
	 * name.
	 */
	private List<Map<String, Object>> tempList = null;
	/**
	 * Either "", "add" or the decimal index of the edited row.
	 */
	private String position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_edu);
		appContext = (AppContext) getApplication();
		// initEvent runs before initData so the watcher is already attached when initData fills
		// the fields.
		initView();
		initEvent();
		initData();
	}
	/**
	 * 初始化控件
	 */
	public void initView(){
		back = (LinearLayout) findViewById(R.id.back);
		save = (LinearLayout) findViewById(R.id.save);
		saveText = (TextView) findViewById(R.id.save_text);
		
		schoolNameEdit = (EditText) findViewById(R.id.resume_education_school_name);
		majorEdit = (EditText) findViewById(R.id.resume_education_major);
		classEdit = (EditText) findViewById(R.id.resume_education_class);
		
		entranceText = (TextView) findViewById(R.id.resume_education_entrance);
		graduateText = (TextView) findViewById(R.id.resume_education_graduate);
		eduText = (TextView) findViewById(R.id.resume_education_edu);
		
		delete = (RelativeLayout) findViewById(R.id.delete);
	}
	/**
	 * 初始化事件
	 */
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		
		entranceText.setOnClickListener(buttonListener);
		graduateText.setOnClickListener(buttonListener);
		eduText.setOnClickListener(buttonListener);
		
		delete.setOnClickListener(buttonListener);
		
		schoolNameEdit.addTextChangedListener(watcher);
		majorEdit.addTextChangedListener(watcher);
		classEdit.addTextChangedListener(watcher);
	}
	public void initData(){
		Intent intent = getIntent();
		// getExtras() is used without a check, so the launching Intent must carry a non-null
		// "position" extra.
		position = intent.getExtras().getString("position");			//获取从上一个页面传过来的数值
		if(!position.equals("")){
			if(position.equals("add")){
				support = intent.getParcelableExtra("support");
				eduList  = (List<Map<String, Object>>)support.getMap().get("edu");
			}else{
				// Only an existing row can be deleted, so the button appears just here. Every key
				// read below must hold a non-null value, since each goes through toString();
				// position "1" reads the second row.
				delete.setVisibility(View.VISIBLE);
				support = intent.getParcelableExtra("support");
				eduList  = (List<Map<String, Object>>)support.getMap().get("edu");
				schoolNameEdit.setText(eduList.get(Integer.parseInt(position)).get("school").toString());
				majorEdit.setText(eduList.get(Integer.parseInt(position)).get("major").toString());
				classEdit.setText(eduList.get(Integer.parseInt(position)).get("classroom").toString());
				entranceText.setText(eduList.get(Integer.parseInt(position)).get("start_time").toString());
				graduateText.setText(eduList.get(Integer.parseInt(position)).get("end_time").toString());
				eduText.setText(eduList.get(Integer.parseInt(position)).get("degree").toString());
			}
		}
		// Needed for the "add" and empty cases, where no setText fires the watcher, so the label
		// starts grey.
		checkFull();
	}
	/**
	 * 保存更新数据
	 */
	private void saveAndUpdate(){
		if(!checkFull()){
			Toast.makeText(ResumeEduActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
			return;
		}else{
			List<Map<String, Object>> tempList;
			// Empty position means no list was passed, so only the new row is sent.
			if(position.equals("")){
				tempList = new ArrayList<Map<String, Object>>();
			}else{
				if(position.equals("add")){
					tempList = new ArrayList<Map<String, Object>>(eduList);
				}else{
					// tempList is a copy, so eduList keeps every row for a retry after a failed
					// request.
					tempList = new ArrayList<Map<String, Object>>(eduList);
					// The int argument selects remove(int index); the edited row is appended
					// afterwards, so editing index 1 of [A,B,C] sends [A,C,B'].
					tempList.remove(Integer.parseInt(position));
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("school", schoolNameEdit.getText().toString());
			map.put("start_time", entranceText.getText().toString());
			map.put("end_time", graduateText.getText().toString());
			map.put("major", majorEdit.getText().toString());
			map.put("classroom", classEdit.getText().toString());
			map.put("degree", eduText.getText().toString());
			tempList.add(map);
			Gson gson = new Gson();
			String str = gson.toJson(tempList);
			loadNet(str);
		}
	}
	
	/**
	 * Only str[0] is used, posted as the "education" field with the global token; each save or
	 * delete sends every row that should remain.
	 */
	private void loadNet(String... str){
		String url = AppContext.HOSTNAME_PORT + "/resume-edit-education";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", AppContext.TOKEN);
		map.put("education", str[0]);
		
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack(){

			@Override
			public void getStringData(String s) {
				Toast.makeText(ResumeEduActivity.this, "成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			// On failure the screen stays open for another try.
			@Override
			public void errorMsg(String s) {
				Toast.makeText(ResumeEduActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void getBitmapData(Bitmap s) {
				
			}
		});
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:{
					finish();
					break;
				}
				case R.id.save:{
					saveAndUpdate();
					break;
				}
				// All three pickers use request code 0; onActivityResult tells them apart by the
				// "flag" extra set here, while "fileName" names the data shown.
				case R.id.resume_education_entrance:{
					Intent i = new Intent(ResumeEduActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", "year_month.xml");
					bundle.putString("flag", "start_time");
					i.putExtras(bundle);
					startActivityForResult(i, 0);
					break;
				}
				case R.id.resume_education_graduate:{
					Intent i = new Intent(ResumeEduActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", "year_month.xml");
					bundle.putString("flag", "end_time");
					i.putExtras(bundle);
					startActivityForResult(i, 0);
					break;
				}
				case R.id.resume_education_edu:{
					Intent i = new Intent(ResumeEduActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", "user_seniority.xml");
					bundle.putString("flag", "edu");
					i.putExtras(bundle);
					startActivityForResult(i, 0);
					break;
				}
				case R.id.delete:{
					// With one row left, the list sent holds one row of empty strings under five
					// keys rather than being empty.
					if(eduList.size() == 1){
						tempList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("school", "");
						map.put("start_time","");
						map.put("end_time", "");
						map.put("major", "");
						map.put("degree", "");
						tempList.add(map);
					}else{
						// The button is visible only for a numeric position, so parseInt gets an
						// index; deleting index 0 of three rows sends the other two.
						tempList = new ArrayList<Map<String, Object>>(eduList);
						tempList.remove(Integer.parseInt(position));
					}
					Gson gson = new Gson();
					String str = gson.toJson(tempList);
					loadNet(str);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without setting a result, and the fields then stay
		// unchanged.
		if(data != null){
			String flag = data.getStringExtra("flag");
			String backMsg = data.getStringExtra("backMsg");
			// flag is compared without a null check, so every result Intent must carry a "flag"
			// extra.
			if(flag.equals("start_time")){
				entranceText.setText(backMsg);
			}else if(flag.equals("end_time")){
				graduateText.setText(backMsg);
			}else if(flag.equals("edu")){
				eduText.setText(backMsg);
			}
			// The watcher covers only the EditTexts, so a picked value needs this explicit
			// recheck.
			checkFull();
		}
	}
	
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkFull();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	/**
	 * True only when all six fields hold at least one character, whitespace included; also turns
	 * the save label blue or grey to match.
	 */
	private boolean checkFull(){
		boolean flag = false;
		// 检测完整性
		if ((schoolNameEdit.getText().toString().length() != 0)
				&& (majorEdit.getText().length() != 0)
				&& (classEdit.getText().length() != 0)
				&& (entranceText.getText().length() != 0)
				&& (graduateText.getText().length() != 0)
				&& (eduText.getText().length() != 0)
				) {
			flag = true;
			saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
		} else {
			flag = false;
			saveText.setTextColor(getResources().getColor(R.color.grey_999999));
		}
		return flag;
	}
	@Override
	public void finish() {
		// The back button and a successful request both exit through here, so activity_out runs on
		// each close.
		super.finish();
		appContext.activity_out(this);
	}

	/**
	 * 友盟 统计分析
	 */
	public void onResume() {
		// Paired with the onPause call below so the analytics session spans the time this screen
		// is visible.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
