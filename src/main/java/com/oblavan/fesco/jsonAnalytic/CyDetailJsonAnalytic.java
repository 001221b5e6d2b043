/*
 * Reads six company profile fields from the data object of a JSON response into a map of strings.
 * If the JSON is malformed or any one field is missing, it returns null.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公司信息数据解析
 */
public class CyDetailJsonAnalytic {

    public Map<String, Object> getMap(String strData){

        Map<String, Object> map = null;
        try {
            map = new HashMap<String,Object>();

            JSONObject jsonObject = new JSONObject(strData);
            JSONObject joIndex = jsonObject.getJSONObject("data");

            map.put("company_logo", joIndex.getString("company_logo"));
            map.put("company_type", joIndex.getString("company_type"));
            map.put("company_scale", joIndex.getString("company_scale"));
            map.put("company_name", joIndex.getString("company_name"));
            map.put("company_site", joIndex.getString("company_site"));
            map.put("company_trade", joIndex.getString("company_trade"));

        }catch(Exception ex){
            Log.i("异常", ""+ex);
            map = null;
        }
        return map;
    }

}
