/*
 * Parses the fast job list response the same way as the main job list. Each element of the
 * top-level data array becomes a map of string fields. Beyond those fields it also reads
 * speed_image into image2, plus need_num and commission. On any parse failure it returns null.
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
 * 极速职位信息列表
 */
public class FastJobPositionAnalytic {

    /**
     * company_logo is stored as image and speed_image as image2, so a row can show both pictures.
     * An empty data array gives an empty list.
     */
    public List getList(String strData){
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++){

                JSONObject joIndex = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                // getString here also throws when salary_start is missing, which sends control to
                // the catch before the map is built.
                Log.i("asdasd", joIndex.getString("salary_start") + " ");
                map.put("id", joIndex.getString("id"));
                map.put("image", joIndex.getString("company_logo"));
                map.put("image2", joIndex.getString("speed_image"));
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
                map.put("need_num", joIndex.getString("need_num"));
                map.put("commission", joIndex.getString("commission"));

                list.add(map);
            }
        }catch(Exception ex){
            Log.i("json异常", ""+ex);
            // Discards any rows that were already parsed, so callers see either the full list or
            // null.
            list = null;
        }
        return list;
    }
}
