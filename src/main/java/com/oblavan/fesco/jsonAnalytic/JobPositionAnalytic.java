/*
 * Parses the home page job list by turning each element of the top-level data array into a map of
 * string fields. It returns null instead of a partial list when the JSON is malformed or any
 * element lacks a field.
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
 * 主页首页 职位信息列表
 */
public class JobPositionAnalytic {

    /**
     * company_logo is stored under image, and the other fields keep their names. For example, a
     * response with two complete jobs gives a two-item list, and an empty data array gives an
     * empty list.
     */
    public List getList(String strData){
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++){

                JSONObject joIndex = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                Log.i("asdasd", joIndex.getString("salary_start") + " ");
                map.put("id", joIndex.getString("id"));
                map.put("image", joIndex.getString("company_logo"));
                map.put("salary_start", joIndex.getString("salary_start"));
                map.put("salary_end", joIndex.getString("salary_end"));
                map.put("scale_str", joIndex.getString("scale_str"));
                map.put("job_name", joIndex.getString("job_name"));
                map.put("job_city", joIndex.getString("job_city"));
                map.put("job_type", joIndex.getString("job_type"));
                map.put("company_name", joIndex.getString("company_name"));
                map.put("boon", joIndex.getString("boon"));
                map.put("trade", joIndex.getString("trade"));
                map.put("work_years_str", joIndex.getString("work_years_str"));
                map.put("dt_update", joIndex.getString("dt_update"));
                map.put("dt_update", joIndex.getString("dt_update"));
                map.put("education_str", joIndex.getString("education_str"));

                list.add(map);
            }
        }catch(Exception ex){
            Log.i("json异常", ""+ex);
            // Replaces the list built so far, so earlier parsed rows are dropped.
            list = null;
        }
        return list;
    }
}
