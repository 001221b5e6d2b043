/*
 * Each call to setPutImage starts its own background thread that sends the whole byte array as one
 * HTTP PUT. The object name is added directly to the end of the endpoint. report posts every
 * progress value to the UI thread with runOnUiThread, so updateProgress always runs there, in the
 * order the values were sent.
 */
package com.oblavan.fesco.util;

import android.app.Activity;
import android.util.Log;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.inter.OSSUnitInter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片到对象存储：把字节 PUT 到 config.xml 的 oss_endpoint + 对象名，
 * 在主线程通过 OSSUnitInter 报告百分比，上传成功后只报一次 100，失败（含超时）报 -1。
 */
public class OSSUnit {

    private OSSUnitInter ossUnitInter;

    public OSSUnit(OSSUnitInter ossUnitInter) {
        this.ossUnitInter = ossUnitInter;
    }

    public void setPutImage(final byte[] data, final Activity activity, final String objectName) {
        // 以 "/" 开头的地址接在 HOSTNAME_PORT 后面
        String endpoint = activity.getString(R.string.oss_endpoint);
        // An endpoint without a leading "/" is taken as a full URL and used as it is.
        if (endpoint.startsWith("/")) {
            endpoint = AppContext.HOSTNAME_PORT + endpoint;
        }
        final String url = endpoint + objectName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    // Fixed-length mode sets Content-Length and streams the body without buffering
                    // it. With an empty array the loop is skipped, and only 100 or -1 is reported.
                    conn.setFixedLengthStreamingMode(data.length);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = conn.getOutputStream();
                    int sent = 0;
                    while (sent < data.length) {
                        // For example, 20000 bytes are written in chunks of 8192, 8192 and 3616,
                        // which report 40, 81 and 99.
                        int size = Math.min(8192, data.length - sent);
                        out.write(data, sent, size);
                        // The long multiplication in the next report keeps sent × 99 from
                        // overflowing int for large arrays.
                        sent += size;
                        // 写完之前最多报到 99，100 留给服务器确认之后
                        report(activity, (int) (sent * 99L / data.length));
                    }
                    out.close();
                    // The status is read only after the body is closed. A non-2xx code is turned
                    // into an exception, so it takes the same -1 path as network errors.
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code);
                    }
                    report(activity, 100);
                } catch (Exception e) {
                    Log.i("OSSUnit", "上传失败 " + url + " " + e);
                    report(activity, -1);
                }
            }
        }).start();
    }

    private void report(Activity activity, final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ossUnitInter.updateProgress(progress);
            }
        });
    }
}
