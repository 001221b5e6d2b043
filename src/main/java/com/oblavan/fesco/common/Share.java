/*
 * Shows a full-screen share popup with five platform buttons and sends a title, description, link
 * and image through the UMeng ShareAction API. getPopupWindow builds the popup and wires each
 * button to its share method, and every share reports success, failure or cancel through one
 * listener that shows a toast. All share methods read the strings passed to a constructor and cast
 * the stored Context to Activity.
 */
package com.oblavan.fesco.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.inter.ShareInter;

import java.util.List;
import java.util.Map;

/**
 * 分享类
 * 
 */
public class Share {
	/**
	 * Set by initPopupWindow and cleared to null whenever the popup is dismissed by a touch or by
	 * getPopupWindow.
	 */
	private PopupWindow popupWindow;
	private AppContext appContext;
	/**
	 * Amount shown in brackets at the front of the WeChat Moments title; only the first
	 * constructor sets it.
	 */
	private String wxCircleMoney;
	private String proId;
	private ShareInter shareBack;
	private List<Map<String, Object>> list;

	private String title;
	private String desc;
	private String url;
	private String imageUrl;
	private Context context;
	
	private boolean isPrize = false;

	private LinearLayout wxFriend;
	private LinearLayout wxCircle;
	private LinearLayout sina;
	private View view;
	private LinearLayout qq;
	private LinearLayout qqZone;


	/**
	 * Shared by all five share methods, so every platform reports its result with the same three
	 * toasts.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, " 分享成功", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, " 分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, " 分享取消", Toast.LENGTH_SHORT).show();

		}
	};

	public Share(Context context, AppContext appContext, String title,
			String desc, String url, String imageUrl, String wxCircleMoney) {
		this.context = context;
		this.appContext = appContext;
		this.title = title;
		this.desc = desc;
		this.url = url;
		this.imageUrl = imageUrl;
		this.wxCircleMoney = wxCircleMoney;
	}

	/**
	 * Sets the list and callback instead of the Moments amount, so wxCircleMoney stays null with
	 * this constructor.
	 */
	public Share(Context context, AppContext appContext, String title,
			String desc, String url, String imageUrl,
			List<Map<String, Object>> list, ShareInter shareBack) {
		this.context = context;
		this.appContext = appContext;
		this.title = title;
		this.desc = desc;
		this.url = url;
		this.imageUrl = imageUrl;
		this.shareBack = shareBack;
		this.list = list;
	}

	/**
	 * 获取分享框
	 * 
	 * @return 分享弹出框
	 */
	public PopupWindow getPopupWindow() {
		// Acts as a toggle: with a window showing it closes it and returns null, so callers must
		// check for null before showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return null;
		} else {
			initPopupWindow();
			return popupWindow;
		}

	}

	/**
	 * Replaces popupWindow with a fresh full-screen, focusable window on every call and rebinds
	 * all five buttons; it does not show the window, so the caller must.
	 */
	protected void initPopupWindow() {
		// 获取分享布局的视图
		View popupWindow_view = LayoutInflater.from(context).inflate(
				R.layout.share_pop, null);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
				true);
		// 动画效果
		popupWindow.setAnimationStyle(R.style.AnimationAlpha);
		// 触摸弹出框时关闭
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the popup root closes it and clears the field, so the next
				// getPopupWindow call builds a new one.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		});

		wxFriend = (LinearLayout) popupWindow_view
				.findViewById(R.id.them_detail_share_wxfriend);
		wxCircle = (LinearLayout) popupWindow_view
				.findViewById(R.id.them_detail_share_wxcircle);
		sina = (LinearLayout) popupWindow_view
				.findViewById(R.id.them_detail_share_sina);

		qq = (LinearLayout) popupWindow_view.findViewById(R.id.share_qq);
		qqZone =(LinearLayout) popupWindow_view.findViewById(R.id.share_qq_zone);
		// Each button calls the share method of its platform; the popup stays open until a touch
		// closes it.
		wxFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWxFriend();
			}
		});
		wxCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWxCircle();
			}
		});
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSina();
			}
		});
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareQQ();
			}
		});
		qqZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareQQZone();
			}
		});
	}
	
	/**
	 * 微信朋友
	 * 
	 */
	public void shareWxFriend(){
		// The context must be an Activity or this cast throws ClassCastException; WeChat friends
		// get the title as title and the description as body text.
		new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
		.setCallback(umShareListener).withTitle(title)
				.withText(desc).withTargetUrl(url)
				.withMedia(new UMImage(context, imageUrl)).share();
	}
	/**
	 * 微信朋友圈
	 * 
	 */
	public void shareWxCircle(){
		// Moments uses the plain title as text and puts the amount in front of the title, e.g.
		// amount "5000" and title "Java" give "(5000)Java|来自招聘头条".
		new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
		.setCallback(umShareListener).withText(title)
				.withTitle("(" + wxCircleMoney + ")" + title + "|来自招聘头条").withTargetUrl(url)
				.withMedia(new UMImage(context, imageUrl)).share();
	}
	/**
	 * 新浪微博
	 * 
	 */
	public void shareSina(){
		// Sina, QQ and QZone share one field layout: title as the text and description as the
		// title, with the image loaded from imageUrl.
		new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.SINA)
		.setCallback(umShareListener).withText(title)
				.withTitle(desc).withTargetUrl(url)
				.withMedia(new UMImage(context, imageUrl)).share();
	}
	/**
	 * QQ
	 * 
	 */
	public void shareQQ(){
		new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
				.setCallback(umShareListener).withText(title)
				.withTitle(desc).withTargetUrl(url)
				.withMedia(new UMImage(context, imageUrl)).share();
	}
	/**
	 * qq空间
	 * 
	 */
	public void shareQQZone(){
		new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(umShareListener).withText(title)
				.withTitle(desc).withTargetUrl(url)
				.withMedia(new UMImage(context, imageUrl)).share();
	}
}
