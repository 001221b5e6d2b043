/*
 * Edits the résumé's free-text self-evaluation and saves it with one POST. initData fills the box
 * from the "evaluation" value of the Support parcel; each edit then refreshes the character count
 * and, through checkFull, the save label. Saving posts the text as "description" and closes the
 * screen on success.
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class ResumeEvaActivity extends Activity{

	private LinearLayout back;				//返回按钮
	private LinearLayout save;				//保存按钮
	private TextView saveText;
	
	private EditText editText;				//输入文本框
	
	/**
	 * Shows the current length of editText, refreshed on every change.
	 */
	private TextView charCountText;			//已输入字数
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_evaluation);
		appContext = (AppContext) getApplication();
		initView();
		// initEvent runs before initData, so the setText there already fires the watcher and the
		// counter shows the loaded length.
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
		
		editText = (EditText) findViewById(R.id.eva_edit);
		charCountText = (TextView) findViewById(R.id.eva_font_size);
	}
	/**
	 * 初始化事件
	 */
	public void initEvent(){
		back.setOnClickListener(buttonListener);
		save.setOnClickListener(buttonListener);
		editText.addTextChangedListener(watcher);
	}
	public void initData(){
		Intent intent = getIntent();
		// The Intent must carry a Support parcel whose map holds a non-null "evaluation" value, as
		// it is read with toString().
		Support support = intent.getParcelableExtra("support");
		 Map<String, Object> map = support.getMap();
		 editText.setText(map.get("evaluation").toString());
		checkFull();
	}
	/**
	 * 保存更新数据
	 */
	private void saveAndUpdate(){
		// Empty or over-long text is refused with the same toast used for missing input.
		if(!checkFull()){
			Toast.makeText(ResumeEvaActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
		}else{
			loadNet(editText.getText().toString());
		}
	}
	/**
	 * Only str[0] is used, posted as the "description" field with the global token.
	 */
	private void loadNet(String... str){
		String url = AppContext.HOSTNAME_PORT + "/resume-edit-evaluation";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", AppContext.TOKEN);
		map.put("description", str[0]);
		
		VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack(){
	
			@Override
			public void getStringData(String s) {
				Toast.makeText(ResumeEvaActivity.this, "成功", Toast.LENGTH_SHORT).show();
				Log.i("asdasd", ""+s);
				finish();
			}
	
			// On an error the screen stays open, so the text can be saved again.
			@Override
			public void errorMsg(String s) {
				Toast.makeText(ResumeEvaActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts the whole text, not the changed span: pasting 5 chars into 10 shows 15.
			charCountText.setText(editText.getText().length()+"");
			checkFull();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	/**
	 * Valid lengths are 1 to 600 inclusive: at 600 the label is blue, at 601 it turns grey and
	 * saveAndUpdate refuses, though the field itself still accepts input.
	 */
	private boolean checkFull(){
		boolean flag = false;
		// 检测完整性
		if ((editText.getText().length() != 0) && (editText.getText().length() <= 600)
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
		// The back button and a successful save both exit through this override.
		super.finish();
		appContext.activity_out(this);
	}

	/**
	 * 友盟 统计分析
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
