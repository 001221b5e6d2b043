/*
 * Shows the saved "mobile" value read through AppContext's shared-preferences helper. One click
 * listener routes clicks by view id: back finishes the screen, and the password row opens
 * MyAccountModifyPwd2Activity. Leaving the screen calls AppContext.activity_out, and moving
 * forward calls activity_in. Resume and pause are passed on to MobclickAgent.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

/**
 * 我的账号：显示登录手机号，进入修改密码
 */
public class MyAccountActivity extends Activity {

    private LinearLayout back, modifyPwd;

    private TextView mobile;

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        // Has to be set before any click or finish, since both use it.
        appContext = (AppContext) getApplication();
        back = (LinearLayout) findViewById(R.id.back);
        modifyPwd = (LinearLayout) findViewById(R.id.my_account_modify_pwd);
        mobile = (TextView) findViewById(R.id.my_account_mobile);
        back.setOnClickListener(buttonListener);
        modifyPwd.setOnClickListener(buttonListener);
        // Read once at creation. The number is not refreshed when the user comes back to this
        // screen.
        mobile.setText(appContext.sharedPreUtil.getValByKeyFromShared("mobile"));
    }

    /**
     * Field initializers run when the object is built, before onCreate, so this listener already
     * exists when it is attached.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.my_account_modify_pwd:
                    // 用原密码修改密码
                    Intent intent = new Intent(MyAccountActivity.this, MyAccountModifyPwd2Activity.class);
                    startActivity(intent);
                    // Called after startActivity, paired with the activity_out call in finish.
                    appContext.activity_in(MyAccountActivity.this);
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // The default system back key also ends in finish(), so every exit path reaches this call.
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
        // Always paired with the onResume call for session statistics.
        MobclickAgent.onPause(this);
    }
}
