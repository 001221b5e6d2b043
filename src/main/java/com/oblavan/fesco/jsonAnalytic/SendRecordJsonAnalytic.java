/*
 * Flattens a delivery-record list response into one map per record in the data array, copying
 * fourteen fields as strings for a list display. The company logo is stored under image, and the
 * other keys match their JSON names. A missing field in any record makes getList return null
 * instead of a partial list.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRecordJsonAnalytic {
    /**
     * 投递记录 链表
     *
     * @param str_json 解析出List<Map<String, Object>>数组
     *                 其中key  value为：
     *                 company_logo   image
     *                 status
     *                 scale_str
     *                 job_id
     *                 company_type
     *                 job_city
     *                 salary_start
     *                 company_name
     *                 salary_end
     *                 boon
     *                 education_str
     *                 job_name
     *                 work_years_str
     *                 dt_update
     */
    public List<Map<String, Object>> getList(String str_json) {
        // Created before the try, so an empty data array returns this empty list, unlike the
        // detail parser, which returns null in that case.
        List<Map<String, Object>> list_sendRecord = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(str_json).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map_sendRecord = new HashMap<>();
                map_sendRecord.put("image", jsonObject.getString("company_logo"));
                map_sendRecord.put("status", jsonObject.getString("status"));
                map_sendRecord.put("scale_str", jsonObject.getString("scale_str"));
                map_sendRecord.put("job_id", jsonObject.getString("job_id"));
                map_sendRecord.put("company_type", jsonObject.getString("company_type"));
                map_sendRecord.put("job_city", jsonObject.getString("job_city"));
                // Salary bounds stay as text. getString turns a numeric JSON value into its string
                // form, so callers must parse them before comparing.
                map_sendRecord.put("salary_start", jsonObject.getString("salary_start"));
                map_sendRecord.put("company_name", jsonObject.getString("company_name"));
                map_sendRecord.put("salary_end", jsonObject.getString("salary_end"));
                map_sendRecord.put("boon", jsonObject.getString("boon"));
                map_sendRecord.put("education_str", jsonObject.getString("education_str"));
                map_sendRecord.put("job_name", jsonObject.getString("job_name"));
                map_sendRecord.put("work_years_str", jsonObject.getString("work_years_str"));
                map_sendRecord.put("dt_update", jsonObject.getString("dt_update"));
                list_sendRecord.add(map_sendRecord);
            }
        } catch (Exception e) {
            Log.i("json异常",""+e);
            // Returning null here discards the records already added, so one malformed record
            // hides the whole list.
            return null;
        }

        return list_sendRecord;
    }
}
