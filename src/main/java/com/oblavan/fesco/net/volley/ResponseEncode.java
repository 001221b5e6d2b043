/*
 * A Volley string request that always decodes the body bytes as UTF-8. It ignores any charset in
 * the Content-Type header, which the base StringRequest would otherwise use or replace with
 * ISO-8859-1. The cache entry is still built from the response headers, so caching works as in the
 * base class.
 */
package com.oblavan.fesco.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * 以 UTF-8 解码返回数据的 StringRequest
 */
public class ResponseEncode extends StringRequest {

    public ResponseEncode(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, Charset.forName("UTF-8")),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
