package com.oblavan.fesco.sinaapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @className:com.oblavan.fesco.sinaapi
 * @description：新浪微博分享回调处理类
 */
public class WBShareActivity extends WBShareCallBackActivity{
}
