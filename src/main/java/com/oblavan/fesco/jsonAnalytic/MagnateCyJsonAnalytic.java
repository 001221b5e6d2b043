/*
 * Turns the "data" array of objects into a list of maps. Each map holds exactly the keys
 * company_name, logo_mobile and url. An empty array gives an empty list. Bad JSON, an element that
 * is not an object, or any row missing one of the three fields makes the whole result null.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 500强企业列表
 */
public class MagnateCyJsonAnalytic {

    public List<Map<String, Object>> getList(String strData){
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject joIndex = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                // getString throws when a key is absent, so one incomplete row fails the entire
                // list.
                map.put("company_name", joIndex.getString("company_name"));
                map.put("logo_mobile", joIndex.getString("logo_mobile"));
                map.put("url", joIndex.getString("url"));
                list.add(map);
            }
        }catch(Exception ex){
            Log.i("json异常", ""+ex);
            list = null;
        }
        return list;
    }
}
