/*
 * Runs the sign-up screen, which collects a phone number, an SMS code and a password. Tapping the
 * get-code text posts the number to /sendsms; on success the app context drives a countdown
 * through downTimeInter. Tapping register validates the fields locally and then posts to
 * /auth/register; on success it stores the credentials and opens RegisteredOne. Focus listeners
 * set the three focus flags, and the shared text watcher reads those flags to decide which clear
 * button to show. A one-second delay from initData gates the back-to-login button.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {

    private LinearLayout back;

    private EditText unEdit, ccEdit, pwEdit;

    private ImageView unImage, ccImage, pwImage;

    private TextView checkCodeGet, userProtocol, downTimeText;

    private LinearLayout unClearLinear, pwClearLinear;

    private Button loginButton, registerButton;

    private SVProgressHUD mSVProgressHUD;

    private AppContext appContext;

    private TextView checkCodeDownTime;

    /**
     * Written only by the focus listeners; the watcher serves both the username and password
     * fields, so these flags tell it which field is being edited.
     */
    private boolean unEditFocus = false, ccEditFocus = false, pwEditFocus = false;

    private boolean clickAllow = false;

    /**
     * Stays false until the runnable posted in initData runs, and the login button ignores taps
     * until then.
     */
    private boolean allowIntentToNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        AppManager.getAppManager().finishActivity(LoginActivity.class);
        appContext = (AppContext) getApplication();
        mSVProgressHUD = new SVProgressHUD(this);
        // initView must run first, because initEvent attaches listeners to the views it looks up;
        // initData then starts the one-second gate.
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        back = (LinearLayout) findViewById(R.id.register_close);
        unImage = (ImageView) findViewById(R.id.login_un_img);
        ccImage = (ImageView) findViewById(R.id.login_check_code_img);
        pwImage = (ImageView) findViewById(R.id.login_pw_img);
        unClearLinear = (LinearLayout) findViewById(R.id.login_un_clear);
        pwClearLinear = (LinearLayout) findViewById(R.id.login_pw_clear);
        unEdit = (EditText) findViewById(R.id.login_un_edit);
        ccEdit = (EditText) findViewById(R.id.login_check_code_edit);
        pwEdit = (EditText) findViewById(R.id.login_pw_edit);

        checkCodeGet = (TextView) findViewById(R.id.register_check_code_get);
        userProtocol = (TextView) findViewById(R.id.register_user_protocol);
        loginButton = (Button) findViewById(R.id.login_button);
        registerButton = (Button) findViewById(R.id.register_button);

        downTimeText = (TextView) findViewById(R.id.register_check_code_time_down);
    }

    public void initEvent() {
        back.setOnClickListener(buttonListener);
        unClearLinear.setOnClickListener(buttonListener);
        pwClearLinear.setOnClickListener(buttonListener);
        userProtocol.setOnClickListener(buttonListener);
        loginButton.setOnClickListener(buttonListener);
        registerButton.setOnClickListener(buttonListener);
        checkCodeGet.setOnClickListener(buttonListener);

        // A tap on a field makes it focusable again and requests focus, which fires the focus
        // listeners below.
        unEdit.setOnClickListener(recoverEditListener);
        ccEdit.setOnClickListener(recoverEditListener);
        pwEdit.setOnClickListener(recoverEditListener);

        // The check-code field gets no watcher, because it has no clear button.
        unEdit.addTextChangedListener(watcher);
        pwEdit.addTextChangedListener(watcher);

        unEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button appears on focus only if the field already has text; losing
                // focus always hides it, so only the focused field can show one.
                if (hasFocus) {
                    unEditFocus = true;
                    unImage.setImageResource(R.drawable.shoujihao_1);
                    if (unEdit.getText().length() != 0) {
                        unClearLinear.setVisibility(View.VISIBLE);
                    }
                } else {
                    unEditFocus = false;
                    unImage.setImageResource(R.drawable.shoujihao);
                    unClearLinear.setVisibility(View.GONE);
                }
            }
        });

        ccEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ccEditFocus = true;
                    ccImage.setImageResource(R.drawable.yanzhengma_1);

                } else {
                    ccEditFocus = false;
                    ccImage.setImageResource(R.drawable.yanzhengma);
                }
            }
        });

        pwEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwEditFocus = true;
                    pwImage.setImageResource(R.drawable.mima_1);
                    if (pwEdit.getText().length() != 0) {
                        pwClearLinear.setVisibility(View.VISIBLE);
                    }
                } else {
                    pwEditFocus = false;
                    pwImage.setImageResource(R.drawable.mima);
                    pwClearLinear.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets the gate and posts a runnable to a Handler on the calling thread, which is the main
     * thread when called from onCreate. For example, a login tap 0.5 s after creation is ignored,
     * and one at 1.2 s opens LoginActivity.
     */
    public void initData() {
        allowIntentToNextPage = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                allowIntentToNextPage = true;
            }
        }, 1 * 1000);

    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent;
            switch (arg0.getId()) {
                case R.id.register_close:
                    finish();
                    break;
                case R.id.register_button:
                    // 注册
                    release();
                    break;
                case R.id.login_un_clear:
                    // 清除用户名
                    unEdit.setText("");
                    break;
                case R.id.login_pw_clear:
                    // 清除密码
                    pwEdit.setText("");
                    break;
                case R.id.register_check_code_get:
                    // 获取验证码
                    if (StringUtils.isPhoneNumber(unEdit.getText().toString())) {
                        loadNetCheckCode(unEdit.getText().toString(), "register");
                    } else {
                        mSVProgressHUD.showInfoWithStatus("请检查手机号", SVProgressHUD.SVProgressHUDMaskType.None);
                    }
                    break;
                case R.id.register_user_protocol:
                    // 服务协议
                    intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                    appContext.activity_in_alpha(RegisterActivity.this);
                    break;
                case R.id.login_button:
                    // 返回登录
                    if (allowIntentToNextPage) {
                        intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        appContext.activity_in_alpha(RegisterActivity.this);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the remaining countdown seconds as a string.
     */
    public interface DownTimeInter {
        public void getDownTime(String time);
    }

    /**
     * 监听验证码获取倒计时
     */
    public DownTimeInter downTimeInter = new DownTimeInter() {
        @Override
        public void getDownTime(String time) {
            // The label always gets an "s" suffix. Only the exact string "0" swaps the get-code
            // text back in; any other value, for example "59", shows the countdown and hides the
            // get-code text, so no new request can be tapped while it runs.
            downTimeText.setText(time + "s");
            if (time.equals("0")) {
                downTimeText.setVisibility(View.GONE);
                checkCodeGet.setVisibility(View.VISIBLE);
            } else {
                downTimeText.setVisibility(View.VISIBLE);
                checkCodeGet.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 注册
     */
    public void release() {
        // The checks run in this order: phone format, then a non-empty code, then the password
        // rule in StringUtils. The first failure shows its message and returns before any network
        // call.
        if (!StringUtils.isPhoneNumber(unEdit.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("请输入正确的手机号码", SVProgressHUD.SVProgressHUDMaskType.None);
            return;
        } else if (ccEdit.getText().toString().length() == 0) {
            mSVProgressHUD.showInfoWithStatus("请输入验证码", SVProgressHUD.SVProgressHUDMaskType.None);
            return;
        } else if (!StringUtils.isValidPassword(pwEdit.getText().toString())) {
            mSVProgressHUD.showInfoWithStatus("请输入6-18位密码", SVProgressHUD.SVProgressHUDMaskType.None);
            return;
        }

        // This HUD stays up until one of loadNet's callbacks dismisses it.
        mSVProgressHUD.showWithStatus("注册中...");

        loadNet(unEdit.getText().toString(), pwEdit.getText().toString());
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void loadNetCheckCode(String mobile, String key) {
        final String URL = appContext.HOSTNAME_PORT + "/sendsms";
        // Form fields are mobile and key, sent as a POST through the VolleyUtils singleton.
        HashMap<String, String> map = new HashMap<String, String>();
        final VolleyUtils volleyUtils = VolleyUtils.getInstance();
        map.put("mobile", mobile);
        map.put("key", key);
        volleyUtils.volleyPostMethod(URL, map, new StringCallBack() {
            @Override
            public void getBitmapData(Bitmap bitmap) {
            }

            @Override
            public void getStringData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // get returns an Object, so the comparison holds only when status is the
                    // string "success". Only then does the countdown start; any other status shows
                    // the already-registered message, and a parse exception shows nothing.
                    if (jsonObject.get("status").equals("success")) {
                        // 开始倒时
                        appContext.getDownTime(downTimeInter);
                        // 提示成功
                        mSVProgressHUD.showSuccessWithStatus(jsonObject.getString("msg"));
                    } else {
                        mSVProgressHUD.showInfoWithStatus("电话号已注册", SVProgressHUD.SVProgressHUDMaskType.None);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void errorMsg(String msg) {
                mSVProgressHUD.showErrorWithStatus("网络异常", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            }
        });
    }

    /**
     * 恢复输入框可输入
     */
    private View.OnClickListener recoverEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores focusability before requesting focus, so a field that was made
            // non-focusable can take input again.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.findFocus();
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
            // The username flag is checked first. When neither field has focus, no clear button
            // changes.
            LinearLayout clearLinear = null;
            if (unEditFocus) {
                clearLinear = unClearLinear;
            } else if (pwEditFocus) {
                clearLinear = pwClearLinear;
            }
            if (clearLinear == null) {
                return;
            }

            if (!s.equals("") && s != null) {
                clearLinear.setVisibility(View.VISIBLE);
            }

            // An empty result hides the button again. For example, typing "1" shows it, and
            // pressing clear sets "", which gives length 0 and hides it.
            if (s.length() == 0) {
                clearLinear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * 注册
     *
     * @param mobile
     * @param pwd
     */
    private void loadNet(final String mobile, final String pwd) {
        // The code is read from its field at send time, and jiguang_id comes from shared
        // preferences under "jpushid".
        final String URL = appContext.HOSTNAME_PORT + "/auth/register";
        HashMap<String, String> map = new HashMap<String, String>();
        VolleyUtils volleyUtils = VolleyUtils.getInstance();
        map.put("mobile", mobile);
        map.put("pwd", pwd);
        map.put("code", ccEdit.getText().toString());
        map.put("umeng_id", "umengid");
        map.put("jiguang_id", appContext.sharedPreUtil.getValByKeyFromShared("jpushid"));

        volleyUtils.volleyPostMethod(URL, map, new StringCallBack() {
            @Override
            public void getBitmapData(Bitmap bitmap) {
            }

            @Override
            public void getStringData(String data) {
                // The HUD is dismissed before branching. A null result from saveUserRegister is
                // treated as success; otherwise that result's text is shown as the error.
                mSVProgressHUD.dismiss();
                // 保存注册用户信息
                if (appContext.saveUserRegister(data) == null) {
                    // 注册成功
                    appContext.viewPageAdapter.notifyDataSetChanged();
                    // 保存用户名
                    appContext.sharedPreUtil.saveToSharedSmall("mobile", mobile);
                    appContext.sharedPreUtil.saveToSharedSmall("pwd", pwd);
                    // 跳到注册信息完善页面
                    Intent intent = new Intent(RegisterActivity.this, RegisteredOne.class);
                    startActivity(intent);
                    appContext.activity_in(RegisterActivity.this);
                } else {
                    mSVProgressHUD.showInfoWithStatus(appContext.saveUserRegister(data).toString(), SVProgressHUD.SVProgressHUDMaskType.None);
                }
                appContext.closeLoading();
            }

            @Override
            public void errorMsg(String msg) {
                mSVProgressHUD.dismiss();
                mSVProgressHUD.showErrorWithStatus("网络异常", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition runs after every finish, including the close button.
        appContext.activity_out(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent resume and pause are paired across onResume and onPause for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
