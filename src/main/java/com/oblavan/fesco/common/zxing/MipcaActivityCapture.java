/*
 * Opens the camera in onResume and has every preview frame sent to onPreviewFrame, which tries to
 * read a QR code from the frame's luminance bytes. On the first successful decode it stops the
 * frame callback, returns the text with RESULT_OK, and finishes. surfaceCreated attaches the
 * preview surface only if the camera is already open. onPause detaches the callback and releases
 * the camera, so the next onResume reopens it. finish also reports the exit to
 * AppContext.activity_out.
 */
package com.oblavan.fesco.common.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

/**
 * 二维码扫描：打开相机预览，逐帧解码，成功后返回 "result"
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    /**
     * One reader is reused for every frame.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back-facing camera. Any failure, such as a camera
            // already in use, is only logged and leaves camera null, so onPause and surfaceCreated
            // skip it.
            camera = Camera.open();
            // This rotates only the on-screen preview. The frame bytes given to onPreviewFrame
            // keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.i("camera", "" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Frames stop arriving before the camera is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            Log.i("camera", "" + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 解码一帧预览（NV21，亮度在前）
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame. The luminance source needs at least width × height
        // bytes at the start of data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, and false means the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws when a frame holds no readable code. The catch below treats that as
            // "try the next frame".
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Detaching the callback here keeps frames that are still queued from delivering a
            // second result.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // 本帧没有可识别的二维码，等下一帧
        }
    }

    @Override
    public void finish() {
        super.finish();
        ((AppContext) getApplication()).activity_out(this);
    }
}
