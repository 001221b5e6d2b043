/*
 * Crop screen for a photo held in the app's bitmap memory cache. onCreate reads a cache key saved
 * in shared preferences under tempPhotoUrl and shows that bitmap in the CropImageView with a
 * square crop frame. The confirm button writes the cropped result back to the cache under
 * tempPhoto. Both buttons leave through the overridden finish(), which also calls AppContext's
 * activity_out.
 */
package com.oblavan.fesco.common.pictureCrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.util.FileUtils;

/**
 * 图片裁剪界面
 *
 */

public class PictureCropMain extends Activity{

    private static final String KEY_IMG_INDEX = "img_index";

    private CropImageView mCropView;
    private int mImageIndex = 5;
    private RelativeLayout mRootLayout;
    private Button croped;
    private LinearLayout back;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_crop_main);
        // Assigned before anything can call finish(), which uses appContext.
        appContext = (AppContext) getApplication();
        initView();
        initEvent();
        String cacheName = appContext.sharedPreUtil.getValByKeyFromShared("tempPhotoUrl");
        Bitmap myBitmap = AppContext.lruCache.getBitmapFromMemCache(cacheName);
        // If nothing is cached under that key, the view stays empty and no crop mode is set.
        if(myBitmap!=null){
            // FileUtils encodes the bitmap to bytes at quality 80 and decodes it again before it
            // is shown.
            myBitmap = FileUtils.getBitmapByBytes(FileUtils.getByteFromBitmap(myBitmap, 80), 1);
            mCropView.setImageBitmap(myBitmap);
            mCropView.setCropMode(CropImageView.CropMode.RATIO_1_1);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only mImageIndex is saved here; when onCreate runs again, it reloads the image from the
        // memory cache.
        bundle.putInt(KEY_IMG_INDEX, mImageIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageIndex = savedInstanceState.getInt(KEY_IMG_INDEX);
    }

    private void initView() {
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        croped = (Button) findViewById(R.id.picture_crop_ok);
        back = (LinearLayout) findViewById(R.id.our_single_back);
    }


    /**
     * 加载事件
     */
    public void initEvent() {
        croped.setOnClickListener(cropedListener);
        back.setOnClickListener(backListener);
    }

    private View.OnClickListener cropedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any earlier tempPhoto entry is removed first, so the add that follows stores the new
            // crop under that key.
            Bitmap cacheBm = AppContext.lruCache.getBitmapFromMemCache("tempPhoto");
            if(cacheBm != null){
                //清除缓存
                AppContext.lruCache.removeImageCache("tempPhoto");
            }
            //设置裁剪完成后的头像
            AppContext.lruCache.addBitmapToMemoryCache("tempPhoto",mCropView.getCroppedBitmap());
            // AppManager's finishActivity runs before this activity's own finish(), which then
            // calls activity_out.
            AppManager.getAppManager().finishActivity();
            PictureCropMain.this.finish();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PictureCropMain.this.finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() on both exit paths, the back button and the confirm button.
        appContext.activity_out(PictureCropMain.this);
    }
}
