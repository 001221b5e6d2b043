/*
 * Wraps one Volley request queue and turns GET, DELETE, POST, PUT and image requests into calls on
 * a StringCallBack. Each method only builds a request and adds it to the queue. Results come back
 * later through the listeners, which pass the body to getStringData, a message to errorMsg, or a
 * bitmap to getBitmapData. A shared instance is kept in a static field set by createInstance and
 * read by getInstance, though the public constructor also allows separate instances.
 */
package com.oblavan.fesco.net.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class VolleyUtils {
    private static final String TAG = "VolleyUtils";
    private RequestQueue mQueue;
    /**
     * One-byte buffer that is decoded in the image error path, so the callback is still handed a
     * bitmap value when the request fails.
     */
    private byte[] parambyte = new byte[1];
    private Context context;

    /**
     * The shared instance, which stays null until createInstance is called with a non-null
     * context.
     */
    private static VolleyUtils volleyUtils;

    public VolleyUtils(Context context) {
        // The queue is created here and reused by every request made through this instance.
        mQueue = Volley.newRequestQueue(context);
        this.context = context;
    }

    /**
     * Allows only one creation: a second call with a non-null context throws
     * IllegalArgumentException. With a null context nothing is created, and the current instance,
     * possibly null, is returned.
     */
    public static VolleyUtils createInstance(Context context) {

        if (context != null) {
            if (volleyUtils != null) {
                throw new IllegalArgumentException("Context must be set");
            }
            volleyUtils = new VolleyUtils(context);
        }
        return volleyUtils;
    }

    public static VolleyUtils getInstance() {
        return volleyUtils;
    }

    public void volleyGetMethod(String string, final StringCallBack stringCallBack) {
        Log.i("get_url", "" + string);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                string,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s1) {
                        // A body that is exactly the text null is dropped, so neither
                        // getStringData nor errorMsg runs and the caller gets no callback for that
                        // request.
                        if (!s1.equals("null")) {
                            stringCallBack.getStringData(s1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        stringCallBack.errorMsg(volleyError.toString());
                    }
                }
        );
        mQueue.add(stringRequest);
    }

    // 尝试从缓存中获得数据(本地存储读取)
    public String getFromDiskCache(String url) {
        // Reads only Volley's cache and makes no network call; it returns null when nothing is
        // stored under the key url. The bytes are turned into text with the platform default
        // charset.
        String resultString = null;
        if (mQueue.getCache().get(url) != null) {
            try {
                resultString = new String(
                        mQueue.getCache().get(url).data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "没有缓存数据");
        }
        return resultString;
    }

    public void volleyDeleteMethod(String string, final StringCallBack stringCallBack) {
        // Same handling as GET, including dropping a body that is the text null.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
                string, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!s.equals("null")) {
                    stringCallBack.getStringData(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stringCallBack.errorMsg(volleyError.toString());
            }
        });
        mQueue.add(stringRequest);
    }

    public void volleyGetMethodToImage(String string, final StringCallBack stringCallBack) {
        // Width and height of 0 ask Volley to decode at full size without scaling, and RGB_565
        // uses two bytes per pixel and drops transparency.
        ImageRequest imageRequest = new ImageRequest(
                string,
                new com.android.volley.Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        stringCallBack.getBitmapData(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the one-byte buffer is decoded, which normally yields null,
                        // so getBitmapData must accept a null bitmap.
                        stringCallBack.getBitmapData(
                                BitmapFactory.decodeByteArray(parambyte, 0,
                                        parambyte.length));
                    }
                });
        mQueue.add(imageRequest);
    }

    /**
     * post方法，param_map为提交的表单数据
     *
     * @param string
     * @param param_map
     */
    public void volleyPostMethod(String string, final Map<String, ?> param_map, final StringCallBack stringCallBack) {
        // ResponseEncode takes the same method, URL and listeners as a StringRequest, and the
        // getParams override below supplies the form body.
        ResponseEncode stringRequest = new ResponseEncode(
                Request.Method.POST,
                string,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!s.equals("null")) {
                            stringCallBack.getStringData(s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // POST and PUT send a fixed message to the callback and only log the Volley error,
                // whereas GET and DELETE pass the error text through.
                stringCallBack.errorMsg("网络异常");
                Log.i("post异常", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These pairs are sent as the form body, each value as its text. The map is read
                // when the request runs, so changes the caller makes before then are sent.
                Map<String, String> params = new HashMap<String, String>();
                for (Map.Entry<String, ?> entry : param_map.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                return params;
            }
        };
        mQueue.add(stringRequest);
    }


    public void volleyPutMethod(String string, final HashMap<String, String> param_map, final StringCallBack stringCallBack) {
        ResponseEncode stringRequest = new ResponseEncode(
                Request.Method.PUT,
                string,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!s.equals("null")) {
                            stringCallBack.getStringData(s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stringCallBack.errorMsg("网络异常");
                Log.i("put异常", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the caller's map itself, so any entries the caller changes before the
                // request runs are the ones sent.
                return param_map;
            }
        };
        mQueue.add(stringRequest);
    }


}
