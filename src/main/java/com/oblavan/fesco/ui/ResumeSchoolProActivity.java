/*
 * Lets the user add, edit or delete one entry in a resume's practice-experience list, then posts
 * the whole list back to the server. initData reads a "position" extra and a Support parcel from
 * the starting intent. "add" means a new entry, and a numeric position means the entry at that
 * index is edited, so the form is prefilled and the delete row is shown. Save and delete each
 * build a new list from dataList, serialize it with Gson and pass it to loadNet, which posts it
 * with the token and closes the screen on success. checkFull runs on every text change and picker
 * result: it colours the save label and decides whether saving is allowed.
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
 * 学校实践 / 社会实践
 */
public class ResumeSchoolProActivity extends Activity {

    //返回 保存
    private LinearLayout back, save;
    //保存文字, 描述字数
    private TextView saveText, descFontLength;
    //项目名称,职务
    private EditText proNameEdit, proRoleEdit;
    //项目开始,结束时间
    private TextView workInTime, workOutTime;
    //项目描述
    private EditText proDescEdit;
    //删除按钮
    private RelativeLayout deleteRelative;
    /**
     * Held so that finish can call activity_out on it.
     */
    private AppContext appContext;
    //判断是编辑还是新增
    private String position;
    //添加经历时的bean类
    private Support support;
    //数据集合
    private List<Map<String, Object>> dataList, tempList = null;

    private boolean isWorkDuty = false;

    /**
     * initView must run first, because initEvent and initData use the view fields it assigns.
     * initEvent runs before initData, so the prefilled text fires the watchers, and checkFull
     * colours the save label for an existing entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_school_social_practice);
        appContext = (AppContext) getApplication();
        initView();
        initEvent();
        initData();

    }

    /**
     * 初始化控件
     */
    public void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        save = (LinearLayout) findViewById(R.id.save);
        saveText = (TextView) findViewById(R.id.save_text);
        proNameEdit = (EditText) findViewById(R.id.school_pro_name_edit);
        proRoleEdit = (EditText) findViewById(R.id.school_pro_role_edit);
        workInTime = (TextView) findViewById(R.id.school_pro_in_time);
        workOutTime = (TextView) findViewById(R.id.school_pro_out_time);
        proDescEdit = (EditText) findViewById(R.id.school_pro_desc_edit);
        descFontLength = (TextView) findViewById(R.id.school_pro_desc_font_length);
        deleteRelative = (RelativeLayout) findViewById(R.id.school_pro_delete);
    }

    /**
     * 设置监听
     */
    public void initEvent() {
        back.setOnClickListener(buttonListener);
        save.setOnClickListener(buttonListener);
        workInTime.setOnClickListener(buttonListener);
        workOutTime.setOnClickListener(buttonListener);
        deleteRelative.setOnClickListener(buttonListener);
        // The name and role boxes share one watcher whose only job is to rerun checkFull.
        proNameEdit.addTextChangedListener(watcher);
        proRoleEdit.addTextChangedListener(watcher);

        //显示描述字数
        proDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the raw character count. checkFull also reads the length, so
                // at 1201 characters the save label turns grey and saving is refused.
                descFontLength.setText(s.length() + "");
                checkFull();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * oncreate获得 position 和 support类 再进行解析初始化界面
     */
    public void initData() {
        Intent intent = getIntent();
        // The value is either "add" or a decimal index into the experience list, for example "2"
        // for the third entry. Integer.parseInt is applied to it wherever an index is needed.
        position = intent.getExtras().getString("position");
        if (!position.equals("")) {
            if (position.equals("add")) {
                //添加
                support = intent.getParcelableExtra("support");
                // The list lives under the "experience" key of the Support map. Each entry is a
                // map with the keys project_name, title, start_time, end_time and description.
                dataList = (List<Map<String, Object>>) support.getMap().get("experience");
            } else {
                deleteRelative.setVisibility(View.VISIBLE);
                support = intent.getParcelableExtra("support");
                dataList = (List<Map<String, Object>>) support.getMap().get("experience");
                // Each field is read with toString, so the edited entry must contain all five keys
                // with non-null values.
                proNameEdit.setText(dataList.get(Integer.parseInt(position)).get("project_name").toString());
                proRoleEdit.setText(dataList.get(Integer.parseInt(position)).get("title").toString());
                workInTime.setText(dataList.get(Integer.parseInt(position)).get("start_time").toString());
                workOutTime.setText(dataList.get(Integer.parseInt(position)).get("end_time").toString());
                proDescEdit.setText(dataList.get(Integer.parseInt(position)).get("description").toString());
            }
        }
    }

    /**
     * 保存 和 更新
     */
    private void saveAndUpdate() {
        //校验是否填写完整
        if (!checkFull()) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
        } else {
            List<Map<String, Object>> tempList;
            // With an empty position the list starts empty, so only the new entry is sent.
            if (position.equals("")) {
                tempList = new ArrayList<Map<String, Object>>();
            } else {
                if (position.equals("add")) {
                    // tempList is a copy of dataList, so a retry after a failed request starts
                    // again from the list held by the Support object from the intent.
                    tempList = new ArrayList<Map<String, Object>>(dataList);
                } else {
                    // An edit removes the old entry and appends the new one, which moves it to the
                    // end: editing index 1 of [A, B, C] sends [A, C, B'].
                    tempList = new ArrayList<Map<String, Object>>(dataList);
                    tempList.remove(Integer.parseInt(position));
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("project_name", proNameEdit.getText().toString());
            map.put("end_time", workOutTime.getText().toString());
            map.put("title", proRoleEdit.getText().toString());
            map.put("start_time", workInTime.getText().toString());
            map.put("description", proDescEdit.getText().toString());
            tempList.add(map);
            Gson gson = new Gson();
            // Gson turns the list into a JSON array with one object per entry.
            String json = gson.toJson(tempList);
            loadNet(json);
        }
    }

    /**
     * 保存返回
     */
    private void loadNet(String... obj) {
        // The "experience" parameter carries the complete list, not just the changed entry.
        String url = AppContext.HOSTNAME_PORT + "/resume-edit-experience";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", AppContext.TOKEN);
        // Only the first vararg is read.
        map.put("experience", obj[0]);
        // Only a successful response closes the screen; on error a toast is shown and the form
        // stays open for another try.
        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                Toast.makeText(ResumeSchoolProActivity.this, "成功", Toast.LENGTH_SHORT).show();
                Log.i("asdasd", result + "");
                finish();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
            }

            @Override
            public void errorMsg(String msg) {
                Toast.makeText(ResumeSchoolProActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //设置按钮监听
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.save:
                    //先校验是否填写完整，再保存/更新
                    saveAndUpdate();
                    break;
                case R.id.school_pro_in_time:
                    // The picker gets a data file name and a flag. The flag comes back in the
                    // result, and because both date pickers use request code 0, the flag is what
                    // onActivityResult uses to choose the field.
                    Intent intent = new Intent(ResumeSchoolProActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", "year_month.xml");
                    bundle.putString("flag", "start_time");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.school_pro_out_time:
                    Intent intent1 = new Intent(ResumeSchoolProActivity.this, MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("fileName", "year_month.xml");
                    bundle1.putString("flag", "end_time");
                    intent1.putExtras(bundle1);
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.school_pro_delete:  //删除是全程编辑的方式，修改了，所有值都要重新记录，所以新建一个集合
                    // Deleting the last remaining entry sends one entry with all five fields empty
                    // rather than an empty array.
                    if (dataList.size() == 1) {
                        tempList = new ArrayList<Map<String, Object>>();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("project_name", "");
                        map.put("end_time", "");
                        map.put("title", "");
                        map.put("start_time", "");
                        map.put("description", "");
                        tempList.add(map);
                    } else {
                        tempList = new ArrayList<Map<String, Object>>(dataList);
                        // Same removal from a copy as in the save path: dataList itself keeps
                        // the entry.
                        tempList.remove(Integer.parseInt(position));
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(tempList);
                    // Delete goes through the same request, so the screen closes only after the
                    // server replies successfully.
                    loadNet(json);

                    break;
            }
        }
    };

    /**
     * 文本监听
     */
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned intent is applied. A picker that returns no
        // intent leaves both fields unchanged.
        if (data != null) {
            String flag = data.getStringExtra("flag");
            String backMsg = data.getStringExtra("backMsg");
            // The flag extra must be present, because equals is called on it directly.
            if (flag.equals("start_time")) {
                workInTime.setText(backMsg);
            } else if (flag.equals("end_time")) {
                workOutTime.setText(backMsg);
            }
            checkFull();
        }

    }

    //判断是否填写完整，进行UI的更改
    private boolean checkFull() {
        boolean isTrue;
        // All four text fields must be non-empty, and the description must be 1 to 1200 characters
        // long. The method returns the result and sets the save label to blue when true or grey
        // when false.
        if (proNameEdit.getText().toString().length() != 0 && proRoleEdit.getText().length() != 0
                && workInTime.getText().length() != 0 && workOutTime.getText().length() != 0
                && proDescEdit.getText().length() > 0 && proDescEdit.getText().length() <= 1200) {
            saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
            isTrue = true;
        } else {
            saveText.setTextColor(getResources().getColor(R.color.grey_999999));
            isTrue = false;
        }
        return isTrue;
    }

    @Override
    public void finish() {
        // The activity is deregistered from the application context after the normal finish.
        super.finish();
        appContext.activity_out(this);
    }

    public void onResume() {
        super.onResume();
        // The analytics agent is paired with onPause to time the session on this screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
