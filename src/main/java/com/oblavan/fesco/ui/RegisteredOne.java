/*
 * Handles the first profile step after sign-up: nickname, sex, phone and email. Each text change
 * reruns checkFull, which only turns the Next label blue or grey. Sex is chosen on a separate
 * picker screen and comes back through onActivityResult. Next validates the fields again, writes
 * them to shared preferences and opens RegisteredTwo.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.common.wheel.activity.MainActivity;
import com.oblavan.fesco.util.StringUtils;

/**
 * 注册信息完善：1
 */
public class RegisteredOne extends Activity {

    private LinearLayout back, next;

    private TextView name, sex, mobile, email;

    private TextView nextText;

    private AppContext appContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_one);
        appContext = (AppContext)getApplication();
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        next = (LinearLayout) findViewById(R.id.next);
        nextText = (TextView) findViewById(R.id.next_text);
        name = (TextView) findViewById(R.id.registered_one_name);
        sex = (TextView) findViewById(R.id.registered_one_sex);
        mobile = (TextView) findViewById(R.id.registered_one_mobile);
        email = (TextView) findViewById(R.id.registered_one_email);
    }

    public void initEvent() {
        back.setOnClickListener(buttonListener);
        next.setOnClickListener(buttonListener);
        sex.setOnClickListener(buttonListener);
        // Sex is not watched; onActivityResult calls checkFull itself after setting it.
        name.addTextChangedListener(watcher);
        mobile.addTextChangedListener(watcher);
        email.addTextChangedListener(watcher);
    }

    public void initData() {

    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent;
            switch (arg0.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.next:
                    // 下一步
                    saveAndUpdate();
                    break;
                case R.id.registered_one_sex:
                    // 选择性别
                    intent = new Intent(RegisteredOne.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", "user_base_sex.xml");
                    bundle.putString("flag", "sex");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 监听文本框操作
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFull();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 验证信息完整性
     *
     * @return
     */
    private boolean checkFull() {
        // Passes only when all four fields are non-empty and both the email and phone formats
        // pass. It changes only the label colour, so Next stays tappable either way.
        if (name.getText().length() == 0 || sex.getText().length() == 0 || mobile.getText().length() == 0
                || email.getText().length() == 0 || !StringUtils.isEmail(email.getText().toString()) || !StringUtils.isPhoneNumber(mobile.getText().toString())) {
            nextText.setTextColor(getResources().getColor(R.color.grey_999999));
            return false;
        }
        nextText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
        return true;
    }

    /**
     * 保存当前数据
     */
    private void saveAndUpdate() {
        // The email format is reported first, then the phone format. For example, a valid email
        // and phone with an empty name gets the generic fill-everything message.
        if (!checkFull()) {
            if(!StringUtils.isEmail(email.getText().toString())){
                // 邮箱格式不正确
                Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }else if(!StringUtils.isPhoneNumber(mobile.getText().toString())){
                // 手机号不正确
                Toast.makeText(this, "电话格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // 保存当前的数据：昵称  性别  电话  邮箱
        appContext.sharedPreUtil.saveToSharedSmall("username", name.getText().toString());

        appContext.sharedPreUtil.saveToSharedSmall("sex", sex.getText().toString());
        appContext.sharedPreUtil.saveToSharedSmall("registername", name.getText().toString());
        appContext.sharedPreUtil.saveToSharedSmall("registergender", sex.getText().toString());
        appContext.sharedPreUtil.saveToSharedSmall("registerphonenum", mobile.getText().toString());
        appContext.sharedPreUtil.saveToSharedSmall("registeremail", email.getText().toString());

        // 跳转到page2
        Intent intent = new Intent(RegisteredOne.this, RegisteredTwo.class);
        startActivity(intent);
        appContext.activity_in(RegisteredOne.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, nothing changes; otherwise its flag decides which
        // field receives backMsg.
        if (data != null) {
            String flag = data.getStringExtra("flag");
            String backMsg = data.getStringExtra("backMsg");
            if (flag.equals("sex")) {
                sex.setText(backMsg);
                checkFull();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
