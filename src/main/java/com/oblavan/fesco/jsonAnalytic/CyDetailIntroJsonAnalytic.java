/*
 * Parses a company introduction response by reading four text fields and a picture array from the
 * data object into one map.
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
 * 企业介绍数据解析
 */
public class CyDetailIntroJsonAnalytic {

    public Map<String, Object> getMap(String strData){

        Map<String, Object> map = null;
        try {
            map = new HashMap<String,Object>();

            JSONObject jsonObject = new JSONObject(strData);
            JSONObject joIndex = jsonObject.getJSONObject("data");

            map.put("company_des", joIndex.getString("company_des"));
            map.put("company_address", joIndex.getString("company_address"));
            map.put("boon", joIndex.getString("boon"));
            map.put("events", joIndex.getString("events"));

            // The inner try means that a missing or malformed picture array does not fail the
            // parse. The map is still returned, with pictures set to null.
            try{
                List<Object> listImage = new ArrayList<Object>();
                JSONArray jsonArrayInner = joIndex.getJSONArray("picture");
                for(int i=0;i<jsonArrayInner.length();i++){
                    // The elements are added as JSONArray.get returns them, without conversion to
                    // a single type.
                    listImage.add(jsonArrayInner.get(i));
                }
                map.put("pictures", listImage);
            }catch (Exception e){
                Log.i("异常", e + "");
                map.put("pictures", null);
            }
        }catch(Exception ex){
            Log.i("异常", ""+ex);
            // This point is reached if data or any of its four text fields is missing, so the
            // caller gets null, not a half-filled map.
            map = null;
        }
        return map;
    }

}
