/*
 * A template text page. onCreate inflates text_page, wires the back button, then calls the
 * overridable showText with the title and content views. Subclasses change only showText. finish
 * reports the exit to AppContext.activity_out.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

/**
 * 服务协议（注册页面进入）
 */
public class ProtocolActivity extends Activity {

    private LinearLayout back;

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        // Set before any finish call, since finish reads it.
        appContext = (AppContext) getApplication();
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs inside onCreate after setContentView, so the views exist. A subclass override runs
        // before any code in that subclass's own onCreate that follows super.onCreate.
        showText((TextView) findViewById(R.id.title_text), (TextView) findViewById(R.id.content_text));
    }

    /**
     * 标题和正文；用户协议、关于我们换成自己的
     */
    protected void showText(TextView title, TextView content) {
        title.setText(R.string.protocol_title);
        content.setText(R.string.protocol_text);
    }

    @Override
    public void finish() {
        super.finish();
        appContext.activity_out(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
