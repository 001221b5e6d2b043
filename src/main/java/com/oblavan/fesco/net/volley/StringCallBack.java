/*
 * Callback that receives a request's text body, its error message, or a decoded bitmap.
 */
package com.oblavan.fesco.net.volley;

import android.graphics.Bitmap;

public interface StringCallBack {
    //返回数据接口
    void getStringData(String string);

    //网络异常
    void errorMsg(String string);

    void getBitmapData(Bitmap bitmap);
}
