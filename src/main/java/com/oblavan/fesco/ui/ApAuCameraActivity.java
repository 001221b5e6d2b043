/*
 * Opens the QR scanner only after the phone-state, external-storage and camera permissions are
 * granted. onCreate registers the screen with AppManager and calls getCameraPower, which asks only
 * for permissions still missing. If none are missing it goes straight to goToZxing; otherwise the
 * result comes back in onRequestPermissionsResult under request code 100, which must match the
 * code used when asking.
 */
package com.oblavan.fesco.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.common.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * @className:com.oblavan.fesco.ui
 * @description：扫描二维码前获取所需权限
 */
public class ApAuCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apau_camera);
        AppManager.getAppManager().addActivity(this);
        getCameraPower();
    }


    //取得所有需要的权限
    public void getCameraPower() {
        // Collects only the permissions not yet granted, so the system dialog never asks again for
        // ones already held.
        List<String> permissionsList=new ArrayList<String>();
        if (this.checkSelfPermission( Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (this.checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (this.checkSelfPermission( Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA);
        }
        if(permissionsList.size()!=0){
            // Request code 100 is the value onRequestPermissionsResult checks; changing one
            // without the other means the scanner never opens.
            this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),100);
        }else{
            goToZxing();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is ignored and the
        // screen stays open.
        if (requestCode == 100 && grantResults.length > 0) {
            // Re-checks all three permissions instead of reading grantResults, so the scanner
            // opens only when every one is held. If any is denied nothing happens.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    //        用户同意权限,执行我们的操作
                    Toast.makeText(this,"成功",Toast.LENGTH_SHORT).show();
                    goToZxing();
            }
        }

    }


    public void goToZxing(){
        // The scanner is started below right away, and this screen closes 300 ms later. It is not
        // finished before the scanner launches; the scanner's result goes on to this screen's caller.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },300);
        Intent intent = new Intent(ApAuCameraActivity.this, MipcaActivityCapture.class);
        // CLEAR_TOP removes any activities above an existing scanner instance in the task before
        // it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

}
