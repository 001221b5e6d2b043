/*
 * Parses a company recruitment response whose data object holds two arrays. getList reads
 * department and getList2 reads job, so a caller passes the same response string to both. Each
 * method returns null on any parse failure.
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
 * 企业招聘数据解析
 */
public class CyDetailZpJsonAnalytic {

    /**
     * Copies each department element as JSONArray.get returns it. An empty array gives an empty
     * list, and a missing data or department entry gives null.
     */
    public List getList(String strData){

        List<Object> listData = null;

        try {
            listData = new ArrayList<Object>();

            JSONObject jsonObject = new JSONObject(strData);
            JSONObject joIndex = jsonObject.getJSONObject("data");

            JSONArray jsonArray = joIndex.getJSONArray("department");
            for(int i=0;i<jsonArray.length();i++){
                listData.add(jsonArray.get(i));
            }
        }catch(Exception ex){
            Log.i("异常", ""+ex);
            listData = null;
        }
        return listData;
    }

    /**
     * Builds one map of ten string fields for each element of data.job. If a single job lacks any
     * field, the whole list is discarded and null is returned.
     */
    public List<Map<String, Object>> getList2(String strData){

        List<Map<String, Object>> list = null;
        try {

            list = new ArrayList<Map<String, Object>>();

            JSONObject jsonObject = new JSONObject(strData);
            JSONObject jsonObjectIndex = jsonObject.getJSONObject("data");

            JSONArray jsonArray = jsonObjectIndex.getJSONArray("job");
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                map.put("job_id", jsonObject2.getString("job_id"));
                map.put("job_type", jsonObject2.getString("job_type"));
                map.put("need_num", jsonObject2.getString("need_num"));
                map.put("job_city", jsonObject2.getString("job_city"));
                map.put("salary_start", jsonObject2.getString("salary_start"));
                map.put("dt_update", jsonObject2.getString("dt_update"));
                map.put("salary_end", jsonObject2.getString("salary_end"));
                map.put("department", jsonObject2.getString("department"));
                map.put("education_str", jsonObject2.getString("education_str"));
                map.put("job_name", jsonObject2.getString("job_name"));
                list.add(map);
            }

        }catch(Exception ex){
            Log.i("异常", ""+ex);
            list = null;
        }
        return list;
    }


}
