/*
 * Edits the job-expectation part of the résumé and saves it to the server. initData pre-fills the
 * fields from a Support parcelable passed in the launching intent. Intent and salary are picked in
 * MainActivity, which is started for result with an option-file name and a flag, and the choice
 * comes back through onActivityResult. Typing in the address or job fields, and each picker
 * result, re-runs checkFull, which colors the save label. Save rechecks all fields, builds a JSON
 * object and posts it with the token, then finishes on a response.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResumeProfessionIntent extends Activity {

    private LinearLayout back;
    private LinearLayout save;
    private EditText addressText;
    private EditText workText;
    private TextView saveText;
    private TextView intentText;
    private TextView moneyText;
    private TextView tradeText;

    private AppContext appContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext)getApplication();
        setContentView(R.layout.resume_profession_intent);
        initView();
        initEvent();
        initData();
    }

    public void initView () {
        back = (LinearLayout)findViewById(R.id.back);
        save = (LinearLayout)findViewById(R.id.save);
        saveText = (TextView)findViewById(R.id.save_text);

        intentText = (TextView)findViewById(R.id.expect_intent);
        addressText = (EditText)findViewById(R.id.expect_address);
        workText = (EditText)findViewById(R.id.expect_work);
        moneyText = (TextView)findViewById(R.id.expect_money);
        tradeText = (TextView)findViewById(R.id.expect_trade);
    }

    /**
     * Only intent and salary open a picker, and only address and job are watched for typing.
     * tradeText gets no listener, so its text comes solely from the layout.
     */
    public void initEvent () {
        back.setOnClickListener(buttonListener);
        save.setOnClickListener(buttonListener);
        intentText.setOnClickListener(buttonListener);
        moneyText.setOnClickListener(buttonListener);
        addressText.addTextChangedListener(watcher);
        workText.addTextChangedListener(watcher);
    }

    /**
     * The launching intent must carry a "support" extra whose map holds all four keys, or this
     * throws. checkFull runs at the end so the save label's color matches the pre-filled values.
     */
    public void initData () {
        Support support = getIntent().getParcelableExtra("support");
        Map<String, Object> map = support.getMap();
        intentText.setText(map.get("expect_intent").toString());
        moneyText.setText(map.get("expect_salary").toString());
        addressText.setText(map.get("expect_city").toString());
        workText.setText(map.get("expect_job").toString());
        checkFull();

    }

    //按钮监听事件
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dispatched by view id, and ids not listed fall through and are ignored.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.save:
                    saveAndUpdate();
                    break;
                // MainActivity receives the option file to show and a flag it hands back. Both
                // pickers use request code 0, so onActivityResult tells them apart by the flag.
                case R.id.expect_intent:
                    Intent intent1 = new Intent(ResumeProfessionIntent.this, MainActivity.class);
                    Bundle b2 = new Bundle();
                    b2.putString("fileName", "profession_intent.xml");
                    b2.putString("flag", "intent");
                    intent1.putExtras(b2);
                    startActivityForResult(intent1, 0);
                    break;
                case R.id.expect_money:
                    Intent intent2 = new Intent(ResumeProfessionIntent.this, MainActivity.class);
                    Bundle b3 = new Bundle();
                    b3.putString("fileName", "money.xml");
                    b3.putString("flag", "money");
                    intent2.putExtras(b3);
                    startActivityForResult(intent2, 0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only onTextChanged acts: it re-runs checkFull after every edit to either watched field.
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
     * Returns true only when all five views hold text, and also recolors the save label as a side
     * effect. For example, if salary is empty the method returns false and the label turns grey,
     * and once salary is filled it turns blue.
     */
    private boolean checkFull () {
        boolean flag = true;
        if (intentText.getText().toString().length() == 0 ||
                moneyText.getText().length() == 0 ||
                addressText.getText().length() == 0 ||
                workText.getText().length() == 0 ||
                tradeText.getText().length() == 0) {
            flag = false;
            saveText.setTextColor(getResources().getColor(R.color.grey_999999));
        } else {
            saveText.setTextColor(getResources().getColor(R.color.blue_10a1d7));
        }
        return flag;
    }

    /**
     * The completeness check is repeated here because the save control stays clickable while grey,
     * so incomplete input only shows a toast.
     */
    private void saveAndUpdate () {
        if (!checkFull()) {
            Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        // JSON keys differ from view names: the job field is sent as "title", the address as
        // "area", and the intent as "status".
        Map<String, String> map = new HashMap<String, String>();
        map.put("trade", tradeText.getText().toString());
        map.put("title", workText.getText().toString());
        map.put("area", addressText.getText().toString());
        map.put("status",intentText.getText().toString());
        map.put("expect_salary", moneyText.getText().toString());

        JSONObject json = new JSONObject(map);
        loadNet(json.toString());
    }

    /**
     * Only str[0] is read, so callers must pass at least one string, which is the expect JSON. It
     * is sent as a form field next to the token.
     */
    private void loadNet (String... str) {
        String url = AppContext.HOSTNAME_PORT + "/resume-edit-expect";
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("token", AppContext.TOKEN);
        map1.put("expect", str[0]);
        VolleyUtils.getInstance().volleyPostMethod(url, map1, new StringCallBack() {
            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            // Any string response shows the success toast and closes the screen, because the body
            // is only logged. On error nothing happens and the screen stays open.
            @Override
            public void getStringData(String answer) {
                Toast.makeText(ResumeProfessionIntent.this, "成功", Toast.LENGTH_SHORT).show();
                Log.i("asdasd", answer + "");
                finish();
            }

            @Override
            public void errorMsg(String answer) {
            }
        });
    }

    /**
     * data is null when the picker closes without returning an Intent, for example by the back
     * key, and then nothing changes. A returned Intent must carry a non-null "flag", or equals
     * throws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String flag = data.getStringExtra("flag");
            String backMsg = data.getStringExtra("backMsg");
            if (flag.equals("money")) {
                moneyText.setText(backMsg);
            } else if (flag.equals("intent")) {
                intentText.setText(backMsg);
            }
            checkFull();

        }
    }

    /**
     * As in the preview screen, super.finish runs first and then AppContext.activity_out is
     * notified, both on save and on back.
     */
    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    /**
     * This opens the MobclickAgent page session that onPause closes.
     */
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
