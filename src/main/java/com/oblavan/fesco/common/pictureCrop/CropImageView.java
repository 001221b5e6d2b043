/*
 * ImageView that overlays a movable crop rectangle on its bitmap. The rectangle is kept in bitmap
 * pixel coordinates and rebuilt whenever the bitmap or the mode changes. onDraw maps it through
 * the image matrix to dim everything outside it on screen. Drags are converted back to bitmap
 * pixels and clamped so the frame stays inside the image, and getCroppedBitmap copies the frame's
 * pixels from the original bitmap.
 */
package com.oblavan.fesco.common.pictureCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪图片：按 CropMode 的比例在图片上显示裁剪框，拖动可移动裁剪框，getCroppedBitmap 取出框内的图片。
 * 裁剪框以图片像素为坐标，初始为居中的最大框。
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_1_1
    }

    private Bitmap bitmap;
    private CropMode cropMode;
    private RectF frame;
    private float lastX, lastY;
    private Paint framePaint = new Paint();
    private Paint maskPaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER scales uniformly, so the touch code can read the X scale alone and use it for
        // both axes.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        // Semi-transparent black used to dim the area outside the frame.
        maskPaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    private void resetFrame() {
        if (bitmap == null) {
            frame = null;
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Any other mode, including null, uses the whole image. Example: an 800×600 bitmap in
        // RATIO_1_1 gets side 600 and frame (100,0)-(700,600).
        if (cropMode == CropMode.RATIO_1_1) {
            float side = Math.min(w, h);
            frame = new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        } else {
            frame = new RectF(0, 0, w, h);
        }
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null || frame == null) {
            return null;
        }
        // Rounds the frame to whole pixels and copies that region of the source bitmap into a new
        // one.
        return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.round(frame.width()), Math.round(frame.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        RectF shown = new RectF(frame);
        // The image matrix maps into the content area, so padding is added because the canvas
        // starts at the view's edge.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(shown);
        // Four bands above, below, left and right of the frame dim the rest of the view without
        // overlapping, so the frame stays undimmed.
        canvas.drawRect(0, 0, getWidth(), shown.top, maskPaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, maskPaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, maskPaint);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame == null) {
            return super.onTouchEvent(event);
        }
        // Only MOVE shifts the frame; DOWN just records the start point below, so each move is
        // measured from the previous event.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 屏幕上的移动距离换算成图片像素
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // A zero scale would divide by zero; 1 is used then.
            float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
            // Example: with the bitmap shown at scale 0.5, a 10 px finger move shifts the frame by
            // 20 bitmap pixels.
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            // Clamps the move so the frame stops at the bitmap's edges. Example: left 100, right
            // 700 on an 800-wide bitmap limits dx to between -100 and 100.
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
