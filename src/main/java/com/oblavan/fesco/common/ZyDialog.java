package com.oblavan.fesco.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblavan.fesco.R;

/**
 * 自定义布局的确定/取消对话框（布局中按钮 id 为 yes、no）
 */
public class ZyDialog extends Dialog {

	private int layoutResId;
	private String yesStr, noStr;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	public ZyDialog(Context context, int themeResId, int layoutResId) {
		super(context, themeResId);
		this.layoutResId = layoutResId;
	}

	/**
	 * 取消按钮；str 为 null 时保留布局中的文字
	 */
	public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
		noStr = str;
		this.noOnclickListener = onNoOnclickListener;
	}

	/**
	 * 确定按钮；str 为 null 时保留布局中的文字
	 */
	public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
		yesStr = str;
		this.yesOnclickListener = onYesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		setCanceledOnTouchOutside(false);
		TextView yes = (TextView) findViewById(R.id.yes);
		TextView no = (TextView) findViewById(R.id.no);
		if (yesStr != null) {
			yes.setText(yesStr);
		}
		if (noStr != null) {
			no.setText(noStr);
		}
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onNoClick();
				}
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
