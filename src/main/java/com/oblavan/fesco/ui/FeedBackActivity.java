/*
 * Feedback screen whose release button only checks that the text box is not empty, shows a toast
 * and closes one second later. Nothing else reads the text here. Tapping the linear area also
 * counts taps, and every tenth tap flips the stored "netFlag" preference between "1" and "0", with
 * a toast naming the new target.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

/**
 * @className:com.oblavan.fesco.ui
 * @description：意见反馈
 */
public class FeedBackActivity extends Activity {

    private LinearLayout back;
    private TextView release;
    private EditText editText;
    private LinearLayout linear;
    private AppContext appContext;
    /**
     * Never reset, so the switch fires at taps 10, 20, 30 and so on within one visit.
     */
    private int titleNum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        appContext= (AppContext) getApplication();
        initView();
        initEvent();
        initData();
    }
    public void initView(){
        back= (LinearLayout) findViewById(R.id.back);
        release= (TextView) findViewById(R.id.release);
        editText= (EditText) findViewById(R.id.edit);
        linear= (LinearLayout) findViewById(R.id.linear);
    }
    public void initEvent(){
        back.setOnClickListener(buttonListener);
        release.setOnClickListener(buttonListener);
        linear.setOnClickListener(buttonListener);
    }
    public void initData(){

    }
    private View.OnClickListener buttonListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.release:
                    // Only a zero length is refused; text made only of spaces passes.
                    if(editText.getText().length()==0){
                        Toast.makeText(FeedBackActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(FeedBackActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                        // The screen stays for 1000 ms after the toast before finish, which also
                        // runs activity_out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1000);
                    }
                    break;
                case R.id.linear://每点击10次切换正式库与测试库
                    titleNum++;
                    if(titleNum%10==0){
                        // "1" is switched to "0". Any other stored value is switched to "1".
                        if(appContext.sharedPreUtil.getValByKeyFromShared("netFlag").equals("1")){
                            Toast.makeText(FeedBackActivity.this,"您已切换到正式库",Toast.LENGTH_SHORT).show();
                            appContext.sharedPreUtil.saveToSharedSmall("netFlag","0");
                        }else{
                            Toast.makeText(FeedBackActivity.this,"您已切换到测试库",Toast.LENGTH_SHORT).show();
                            appContext.sharedPreUtil.saveToSharedSmall("netFlag","1");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every close path, the back button and the delayed finish after sending, goes through
        // here and runs the exit transition.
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
