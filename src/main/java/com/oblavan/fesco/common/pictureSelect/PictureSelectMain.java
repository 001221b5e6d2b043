/*
 * Activity with no layout of its own that starts the system gallery picker and reads the chosen
 * image into memory. A cancelled pick or a failed read finishes the screen without touching the
 * cache or preferences. With the "flagCrop" extra it starts the crop screen after storing the
 * image; otherwise it finishes straight away.
 */
package com.oblavan.fesco.common.pictureSelect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.common.pictureCrop.PictureCropMain;
import com.oblavan.fesco.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 选择图片：打开系统相册，选中的图片解码后放入内存缓存 "tempPhotoM"，
 * 缓存名写入 pref "tempPhotoUrl"；需要剪切时再打开 PictureCropMain（剪切完成时它通过 AppManager 关闭本界面，
 * 未剪切就返回时本界面随之关闭）。
 */
public class PictureSelectMain extends Activity {

    private static final int PICK_IMAGE = 0;
    private static final int CROP_IMAGE = 1;

    private AppContext appContext;
    private boolean flagCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        // Registered so it can be finished through AppManager.
        AppManager.getAppManager().addActivity(this);
        flagCrop = getIntent().getBooleanExtra("flagCrop", false);
        // Only the first creation starts the picker; after re-creation the pending result still
        // reaches onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // requestCode is not checked, so the crop screen's result comes through here too; any
        // result without an image uri ends in finish().
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            bitmap = decode(data);
        }
        if (bitmap == null) {
            finish();
            return;
        }
        // The key is fixed, so each new pick replaces the previous temporary image.
        AppContext.lruCache.addBitmapToMemoryCache("tempPhotoM", bitmap);
        appContext.sharedPreUtil.saveToSharedSmall("tempPhotoUrl", "tempPhotoM");
        if (flagCrop) {
            startActivityForResult(new Intent(this, PictureCropMain.class), CROP_IMAGE);
            appContext.activity_in(this);
        } else {
            finish();
        }
    }

    private Bitmap decode(Intent data) {
        try {
            // The picked uri is read through the content resolver and the whole file is copied
            // into memory before decoding.
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return FileUtils.getBitmapByBytes(out.toByteArray(), 1);
        } catch (Exception e) {
            Log.i("PictureSelectMain", "读取图片失败 " + e);
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early ones, plays the slide-back transition.
        appContext.activity_out(this);
    }
}
