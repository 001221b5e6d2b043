/*
 * Dialog that inflates a layout chosen by the caller and forwards taps on its yes and no views to
 * two listener interfaces. The setters only store the listeners, which are read at tap time, so
 * they can be set before or after show().
 */
package com.oblavan.fesco.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.oblavan.fesco.R;

/**
 * 自定义布局的确定/取消对话框（布局中按钮 id 为 yes、no）
 */
public class ZyDialog extends Dialog {

	private int layoutResId;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	public ZyDialog(Context context, int themeResId, int layoutResId) {
		super(context, themeResId);
		// The layout is inflated in onCreate, that is on the first show, not here.
		this.layoutResId = layoutResId;
	}

	/**
	 * 取消按钮（按钮文字用布局中的；调用方的 str 都是 null）
	 */
	public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
		this.noOnclickListener = onNoOnclickListener;
	}

	/**
	 * 确定按钮（按钮文字用布局中的；调用方的 str 都是 null）
	 */
	public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
		this.yesOnclickListener = onYesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		// Touching outside does not dismiss; the back key can still cancel, because setCancelable
		// is left at its default.
		setCanceledOnTouchOutside(false);
		// The layout must contain views with ids yes and no; findViewById finds nothing otherwise.
		findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither button dismisses the dialog, so the listener has to call dismiss()
				// itself.
				yesOnclickListener.onYesClick();
			}
		});
		findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noOnclickListener.onNoClick();
			}
		});
	}

	public interface onYesOnclickListener {
		void onYesClick();
	}

	public interface onNoOnclickListener {
		void onNoClick();
	}
}
