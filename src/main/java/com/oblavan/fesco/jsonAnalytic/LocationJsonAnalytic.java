/*
 * Turns a response whose "data" field is a JSON array into a list of its elements read as strings.
 * An empty array gives an empty list. Bad JSON, or a "data" field that is missing or not an array,
 * gives null, so callers must check for null.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门城市列表
 */
public class LocationJsonAnalytic {

    /**
     * "data" 数组中的城市名；解析失败返回 null
     */
    public List getList(String strData) {
        List<String> list = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (Exception ex) {
            Log.i("json异常", "" + ex);
            // Entries already parsed before the failure are thrown away along with the list.
            list = null;
        }
        return list;
    }
}
