/*
 * Draws a filled rounded rectangle in a settable colour, white by default, as the background of a
 * LinearLayout. The shape is painted in onDraw, which runs before the children are drawn, so it
 * sits behind them.
 */
package com.oblavan.fesco.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadiusLinear extends LinearLayout{
	private Paint paint;
	private int color = Color.WHITE;

	public RadiusLinear(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; without this call the rounded background would never
		// be painted.
		setWillNotDraw(false);
	}

	public RadiusLinear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public RadiusLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = getPaintInstance();
		paint.setAntiAlias(false);
		paint.setColor(color);
		RectF rect = new RectF();
		rect.left = 0;
		rect.right = getWidth();
		rect.top = 0;
		rect.bottom = getHeight();
		// Corner radius is a fixed 10 px in both directions, with no density scaling.
		canvas.drawRoundRect(rect, 10, 10, paint);
	}

	/**
	 * Creates the Paint once and reuses it on every draw.
	 */
	public Paint getPaintInstance() {
		if (paint == null) {
			paint = new Paint();
		}
		return paint;
	}
	
	public void setChangeColor(int color){
		this.color = color;
		// Triggers a redraw so the new colour shows without waiting for another layout pass.
		invalidate();
	}
}
