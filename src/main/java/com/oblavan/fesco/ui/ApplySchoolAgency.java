/*
 * Screen for applying as a campus ambassador. Tapping the release text starts a GET request with
 * the token when the user is logged in, or opens LoginActivity otherwise. The response's
 * data.errorcode decides the feedback: a HUD message for most codes, or a full-screen popup for
 * "50" that leads to ResumeActivity. The popupWindow field is shared by getPopupWindow,
 * initPopupWindow and the popup's touch listener, which between them decide when a new window is
 * built.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import org.json.JSONObject;

/**
 * @className:com.oblavan.fesco.ui
 * @description：申请校园大使
 */
public class ApplySchoolAgency extends Activity {

    private TextView releaseText;
    private LinearLayout back;
    private PopupWindow popupWindow;

    private SVProgressHUD mSVProgressHUD;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_agency);
        appContext= (AppContext) getApplication();
        // One HUD is created per screen and reused for every request result below.
        mSVProgressHUD= new SVProgressHUD(this);
        initView();
        initEvent();
        initData();
    }
    public void initView(){
        back= (LinearLayout) findViewById(R.id.back);
        releaseText= (TextView) findViewById(R.id.school_agency_release);
    }
    public void initEvent(){
        back.setOnClickListener(buttonListener);
        releaseText.setOnClickListener(buttonListener);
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
                case R.id.school_agency_release:
                    if(appContext.isLogin()){
                        LoadNet();
                    }else{
                        Intent intent=new Intent(ApplySchoolAgency.this,LoginActivity.class);
                        startActivity(intent);
                        // activity_in is called after every startActivity here, and finish calls
                        // activity_out, so screen transitions stay paired through AppContext.
                        appContext.activity_in(ApplySchoolAgency.this);
                    }
                    break;
            }
        }
    };
    public void LoadNet(){
        // The token is part of the path, for example HOSTNAME_PORT +
        // "/application-proxy-user/token-" + TOKEN. It is read from the static AppContext.TOKEN,
        // not checked again here.
        String url=AppContext.HOSTNAME_PORT+"/application-proxy-user/token-"+AppContext.TOKEN;
        VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
            @Override
            public void getStringData(String str) {
                Log.i("errorcode",""+str);
                try{
                    // The body must hold an object "data" with a string "errorcode". A non-JSON
                    // body or a missing key throws into the catch, which shows the same
                    // network-error HUD as a failed request.
                    JSONObject jsonObject=new JSONObject(str);
                    JSONObject data=jsonObject.getJSONObject("data");
                    String errorcode=data.getString("errorcode");
                    // "0" shows success and "20" shows an already-applied notice. A code not
                    // tested here, such as "7", shows nothing at all.
                    if(errorcode.equals("0")){
                        mSVProgressHUD.showSuccessWithStatus("恭喜，提交成功！");
                    }
                    if(errorcode.equals("20")){
                        mSVProgressHUD.showInfoWithStatus("您已申请，请不要重复提交",SVProgressHUD.SVProgressHUDMaskType.None);
                    }
                    if(errorcode.equals("50")){
                        // getPopupWindow builds a window only while the field is null. If an
                        // earlier window was closed through its resume link, the field still holds
                        // it, and that old window is shown again here.
                        getPopupWindow("1");
                        popupWindow.showAtLocation(back,Gravity.NO_GRAVITY,0,0);
                    }else if(errorcode.equals("1000")){
                        mSVProgressHUD.showInfoWithStatus("服务器错误", SVProgressHUD.SVProgressHUDMaskType.None);
                    }
                }catch (Exception e){
                    mSVProgressHUD.showErrorWithStatus("网络异常", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                }

            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String msg) {
                mSVProgressHUD.showErrorWithStatus("网络异常", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            }
        });
    }
    /**
     * Works as a toggle. A non-null window is dismissed and null is returned, but the field keeps
     * the old window. The field is cleared only by the touch listener in initPopupWindow.
     */
    public PopupWindow getPopupWindow(String msg) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            return null;
        } else {
            this.initPopupWindow(msg);
            return popupWindow;
        }
    }
    protected void initPopupWindow(String msg) {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_go_to_resume, null);
        TextView hintMsg=(TextView) popupWindow_view.findViewById(R.id.go_to_resume);
        TextView pop_text_hint= (TextView) popupWindow_view.findViewById(R.id.pop_text_hint);
        TextView pop_text_hint2= (TextView) popupWindow_view.findViewById(R.id.pop_text_hint2);
        // The shared popup layout has two hint texts; this screen hides the first and shows the
        // second.
        pop_text_hint.setVisibility(View.GONE);
        pop_text_hint2.setVisibility(View.VISIBLE);
        // 创建一个PopupWindow
        popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,true);
        popupWindow.setAnimationStyle(R.style.AnimationPop2);

        hintMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is non-null at this point, so this call only dismisses the window and
                // leaves the field set before ResumeActivity opens.
                getPopupWindow("1");
                Intent intent = new Intent(ApplySchoolAgency.this, ResumeActivity.class);
                startActivity(intent);
                appContext.activity_in(ApplySchoolAgency.this);
            }
        });
        // Touches consumed by a clickable child, such as the resume link, do not reach this
        // listener. Any other touch on the popup dismisses it and clears the field, so the next
        // "50" response builds a fresh window. Returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        // activity_out runs after super.finish, for every way this screen closes, including the
        // back button.
        super.finish();
        appContext.activity_out(this);
    }
}
