package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门搜索标签
 */
public class HotTabJsonAnalytic {

    /**
     * 解析 /hot_job 返回的 "data" 数组，每一项为一个热门关键词
     * 解析失败返回null，无数据返回空链表
     */
    public List getList(String strData) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONObject(strData).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (Exception ex) {
            Log.i("json异常", "" + ex);
            list = null;
        }
        return list;
    }
}
