/*
 * Turns a saved-jobs JSON response into a list of maps, one map for each element of the top-level
 * data array. Each map holds the element's fields as strings under the same names, except that
 * jobid becomes id and company_logo becomes image. A missing field or malformed JSON gives null,
 * not a partial list.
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
 * 收藏职位列表
 */
public class CollectionAnalytic {

    /**
     * An empty data array gives an empty list. If any element lacks one of the fifteen fields,
     * getString throws, and the whole result becomes null.
     */
    public List getList(String strData){
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++){

                JSONObject joIndex = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String,Object>();
                // The renaming is done here, so callers read id, not jobid, and image, not
                // company_logo.
                map.put("id", joIndex.getString("jobid"));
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
                map.put("collection_id", joIndex.getString("collection_id"));
                map.put("education_str", joIndex.getString("education_str"));

                list.add(map);
            }
        }catch(Exception ex){
            Log.i("json异常", ""+ex);
            list = null;
        }
        return list;
    }
}
