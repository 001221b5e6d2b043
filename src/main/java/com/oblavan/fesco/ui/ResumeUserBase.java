/*
 * Edits the basic profile section of a resume and posts it to the server as one JSON object.
 * initData prefills nine fields from the Support map passed in the intent. Text is typed into the
 * name, mobile and email boxes; sex, birth year, education, marriage and polity are chosen in a
 * picker activity started for result; the address is chosen in a location activity. A flag sent
 * with each request routes the result back to the right field. checkFull gates saving and colours
 * the save label, and saveAndUpdate builds the payload that loadNet posts to the basic-edit
 * endpoint.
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
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基本资料
 */
public class ResumeUserBase extends Activity {
    //返回 ，保存
    private LinearLayout back, save;
    /**
     * Held so that finish can call activity_out on it.
     */
    private AppContext appContext;
    //姓名,手机,邮箱编辑框
    private EditText nameEdit, mobileEdit, emailEdit;
    //保存文字及各选择项
    private TextView saveText, birthText, sexText, polityText, educationText, marryText,addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must finish before listeners are attached and data is filled in, since
        // both use the view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resume_user_base);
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
        nameEdit = (EditText) findViewById(R.id.resume_user_name);
        sexText = (TextView) findViewById(R.id.resume_user_sex);
        birthText = (TextView) findViewById(R.id.resume_user_birth);
        educationText = (TextView) findViewById(R.id.resume_user_education);
        marryText = (TextView) findViewById(R.id.resume_user_marry);
        addressText = (TextView) findViewById(R.id.resume_user_address);
        polityText = (TextView) findViewById(R.id.resume_user_polity);
        mobileEdit = (EditText) findViewById(R.id.resume_user_mobile);
        emailEdit = (EditText) findViewById(R.id.resume_user_email);
    }

    /**
     * 设置监听
     */
    public void initEvent() {
        back.setOnClickListener(buttonListener);
        save.setOnClickListener(buttonListener);
        sexText.setOnClickListener(buttonListener);
        birthText.setOnClickListener(buttonListener);
        educationText.setOnClickListener(buttonListener);
        marryText.setOnClickListener(buttonListener);
        addressText.setOnClickListener(buttonListener);
        polityText.setOnClickListener(buttonListener);
        // Only the three typed fields are watched. The choice fields change through
        // onActivityResult, which calls checkFull itself.
        nameEdit.addTextChangedListener(watcher);
        mobileEdit.addTextChangedListener(watcher);
        emailEdit.addTextChangedListener(watcher);

    }

    /**
     * oncreate获得支持类，解析初始化界面
     */
    public void initData() {
        Intent intent = getIntent();
        // All nine keys read below must be present with non-null values, because toString is
        // called on each one.
        Support support = intent.getParcelableExtra("support");
        Map<String, Object> map = support.getMap();
        nameEdit.setText(map.get("name").toString());
        sexText.setText(map.get("sex").toString());
        addressText.setText(map.get("place").toString());
        birthText.setText(map.get("birth_year").toString());
        educationText.setText(map.get("education").toString());
        marryText.setText(map.get("marriage").toString());
        polityText.setText(map.get("polity_face").toString());
        mobileEdit.setText(map.get("mobile").toString());
        emailEdit.setText(map.get("email").toString());
        // Setting the edit boxes already fires the watcher, but the choice TextViews have none, so
        // checkFull is called once more after everything is filled.
        checkFull();
    }

    //判断是否填写完整，进行UI的更改
    private boolean checkFull() {
        boolean isTrue;
        // Every field must be non-empty, and the email must also pass StringUtils.isEmail. A
        // partly typed address therefore keeps the label grey even though the length check passes.
        if (nameEdit.getText().toString().length() != 0 && sexText.getText().length() != 0
                && birthText.getText().length() != 0 && educationText.getText().length() != 0
                && marryText.getText().length() != 0 && addressText.getText().length() != 0
                && polityText.getText().length() != 0 && mobileEdit.getText().length() != 0
                && emailEdit.getText().length() != 0 && StringUtils.isEmail(emailEdit.getText().toString())) {
            saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
            isTrue = true;
        } else {
            saveText.setTextColor(getResources().getColor(R.color.grey_999999));
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * 设置按钮监听
     */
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
                case R.id.resume_user_sex:
                    // Every picker is started with request code 0. The "flag" extra, echoed back
                    // in the result, is what tells the fields apart, and "fileName" names the list
                    // the picker shows.
                    Intent intent = new Intent(ResumeUserBase.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", "user_base_sex.xml");
                    bundle.putString("flag", "sex");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.resume_user_birth:
                    Intent intent1 = new Intent(ResumeUserBase.this, MainActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("fileName", "year.xml");
                    bundle1.putString("flag", "birth");
                    intent1.putExtras(bundle1);
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.resume_user_education:
                    Intent intent2 = new Intent(ResumeUserBase.this, MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("fileName", "user_seniority.xml");
                    bundle2.putString("flag", "edu");
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 0);
                    break;
                case R.id.resume_user_marry:
                    Intent intent3 = new Intent(ResumeUserBase.this, MainActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("fileName", "user_marry.xml");
                    bundle3.putString("flag", "marry");
                    intent3.putExtras(bundle3);
                    startActivityForResult(intent3, 0);
                    break;
                case R.id.resume_user_polity:
                    Intent intent4 = new Intent(ResumeUserBase.this, MainActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("fileName", "user_polity.xml");
                    bundle4.putString("flag", "polity");
                    intent4.putExtras(bundle4);
                    startActivityForResult(intent4, 0);
                    break;
                case R.id.resume_user_address:
                    // The address uses a separate location screen and is sent only a flag, with no
                    // file name.
                    Intent intent5 = new Intent(ResumeUserBase.this, LocationActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("flag", "address");
                    intent5.putExtras(bundle5);
                    startActivityForResult(intent5, 0);
                    break;
            }
        }
    };

    /**
     * 保存和，更新数据
     */
    private void saveAndUpdate() {

        //校验是否填写完整
        if (!checkFull()) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
        } else {

            //更新和添加数据
            Map<String, Object> map = new HashMap<String, Object>();
            // The payload keys differ from the keys read in initData: sex becomes gender,
            // birth_year becomes birthday, marriage becomes marital_status, polity_face becomes
            // politics_status, mobile becomes phonenum, and place becomes current_area.
            map.put("name", nameEdit.getText().toString());
            map.put("gender", sexText.getText().toString());
            map.put("birthday", birthText.getText().toString());
            map.put("education", educationText.getText().toString());
            map.put("marital_status", marryText.getText().toString());
            map.put("politics_status", polityText.getText().toString());
            map.put("phonenum", mobileEdit.getText().toString());
            map.put("email", emailEdit.getText().toString());
            map.put("current_area", addressText.getText().toString());
            // JSONObject serializes the map of strings into a single flat JSON object.
            JSONObject jsonObject = new JSONObject(map);
            loadNet(jsonObject.toString());
        }
    }

    /**
     * 保存返回
     */
    private void loadNet(String... obj) {
        String url = AppContext.HOSTNAME_PORT + "/resume-edit-basic";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", AppContext.TOKEN);
        // The "basic" parameter carries the JSON text built by saveAndUpdate, and only the first
        // vararg is read.
        map.put("basic", obj[0]);
        VolleyUtils.getInstance().volleyPostMethod(url, map, new StringCallBack() {
            @Override
            public void getStringData(String result) {
                // Only a successful response shows the toast and closes the screen.
                Toast.makeText(ResumeUserBase.this, "成功", Toast.LENGTH_SHORT).show();
                Log.i("asdasd", result + "");
                finish();
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
            }

            // On error nothing is shown, and the form stays open with its values intact.
            @Override
            public void errorMsg(String msg) {
            }
        });

    }

    /**
     * 文本监听
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to the name, mobile or email box reruns the completeness check, which
            // updates the save label colour.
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
        // A picker that returns no intent leaves every field unchanged. resultCode is not checked.
        if (data != null) {
            String flag = data.getStringExtra("flag");
            String backMsg = data.getStringExtra("backMsg");
            // The flag must be non-null. The branches match the flags sent by buttonListener, and
            // an unknown flag changes no field but still reaches checkFull.
            if (flag.equals("sex")) {
                sexText.setText(backMsg);
            } else if (flag.equals("birth")) {
                birthText.setText(backMsg);
            } else if (flag.equals("edu")) {
                educationText.setText(backMsg);
            } else if (flag.equals("marry")) {
                marryText.setText(backMsg);
            } else if (flag.equals("address")) {
                addressText.setText(backMsg);
            } else if(flag.equals("polity")){
                polityText.setText(backMsg);
            }
            // This rerun is needed because the choice TextViews have no watcher of their own.
            checkFull();
        }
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
