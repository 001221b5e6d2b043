package com.oblavan.fesco.common;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;

/**
 * 提示文本统一样式类
 * 
 */
public class Hint {
	/**
	 * Shared by both delayed runnables; the auto-close runnable sets it back to null so the next
	 * call builds a fresh window.
	 */
	private PopupWindow popupWindow;
	private Context context;
	private View view;
	public boolean isTimeIce = true;		//是否封闭短期内点击事件

	public Hint(Context context) {
		this.context = context;
	}

	/**
	 * 短期内点击事件封闭
	 */
	private void timer(){
		// Blocks further calls for 1360 ms, a little longer than the 1350 ms auto-close, so a new
		// hint cannot be requested before the old one is gone.
		isTimeIce = false;
		Handler timer = new Handler();
		timer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isTimeIce = true;
			}
		}, 1360);
	}
	
	/**
	 * 显示提示文本
	 * @param msg 提示内容
	 * @param view 提示依附的view
	 */
	public void getPopupWindow(String msg, View view) {
		if(isTimeIce){
			timer();
			this.view = view;
			// While a hint is still showing, a call only dismisses it and shows no new text.
			if (popupWindow != null) {
				popupWindow.dismiss();
			} else {
				initPopupWindow(msg);
			}
		}
	}

	protected void initPopupWindow(String msg) {
		// 获取提示布局的视图
		View popupWindow_view = LayoutInflater.from(context).inflate(
				R.layout.pop_hint_msg, null);
		TextView hintMsg = (TextView)popupWindow_view.findViewById(R.id.pop_msg);
		hintMsg.setText(msg);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT,
				true);
		// 动画效果
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		popupWindow.setFocusable(false); // 设置PopupWindow不可获得焦点
		
		// 一段时间后自动关闭提示
		Handler popTimer = new Handler();
		popTimer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The window may already be gone from a second call, so it is checked before
				// dismissing.
				if (popupWindow != null && popupWindow.isShowing()) {
					try{
					popupWindow.dismiss();
					}catch(Exception e){
						
					}
					popupWindow = null;
				}
			}
		}, 1350);
		
		
		try{
		// Uses the view stored by the last call; if showing fails the field is cleared, so the
		// next call builds a fresh window instead of only dismissing this one.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		}catch(Exception e){
			popupWindow = null;
		}
	}
}
