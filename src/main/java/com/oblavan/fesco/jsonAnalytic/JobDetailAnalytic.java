/*
 * Reads three views of a job detail response: whether status is success, the error code from data,
 * and the full job and company fields from data. getStatus and getErrorMap never return null,
 * while getMap returns null when any field is missing.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobDetailAnalytic {

    /**
     * The comparison is case-sensitive. For example, {"status":"success"} gives true, while
     * {"status":"Success"}, {"status":"fail"}, a missing status or malformed JSON all give false.
     */
    public boolean getStatus(String strData){
        boolean isSuccess = false;
        try {
           JSONObject jsonObject = new JSONObject(strData);
            String result = jsonObject.getString("status");
            if(result.equals("success")){
                isSuccess = true;
            }else{
                isSuccess = false;
            }
        }catch(Exception ex){
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Always returns a map that holds errorcode. If data or its errorcode cannot be read, the
     * string "500" is used instead.
     */
    public Map<String, Object> getErrorMap(String strData){
        Map<String, Object> map = new HashMap<String,Object>();
        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONObject data = jsonObject.getJSONObject("data");
            map.put("errorcode", data.getString("errorcode"));
        }catch (Exception ex){
            Log.i("异常", ""+ex);
            map.put("errorcode", "500");
        }

        return map;
    }

    /**
     * Every field read here must be present in data as a string value. One missing field makes the
     * whole result null.
     */
    public Map<String, Object> getMap(String strData){

        Map<String, Object> map = null;
        try {
            map = new HashMap<String,Object>();

            JSONObject jsonObject = new JSONObject(strData);
            JSONObject joIndex = jsonObject.getJSONObject("data");

            map.put("salary_start", joIndex.getString("salary_start"));
            map.put("salary_end", joIndex.getString("salary_end"));
            map.put("position_des", joIndex.getString("position_des"));
            map.put("dt_update", joIndex.getString("dt_update"));
            map.put("job_name", joIndex.getString("job_name"));
            map.put("job_city", joIndex.getString("job_city"));
            map.put("job_type", joIndex.getString("job_type"));
            map.put("boom", joIndex.getString("boom"));
            map.put("education_str", joIndex.getString("education_str"));
            map.put("trade", joIndex.getString("trade"));
            map.put("scale_str", joIndex.getString("scale_str"));
            map.put("position_des", joIndex.getString("position_des"));
            map.put("collect", joIndex.getString("collect"));
            map.put("resume_post", joIndex.getString("resume_post"));
            map.put("need_num", joIndex.getString("need_num"));
            map.put("company_logo", joIndex.getString("company_logo"));
            map.put("company_type", joIndex.getString("company_type"));
            map.put("company_name", joIndex.getString("company_name"));
            map.put("company_address", joIndex.getString("company_address"));
            map.put("company_id", joIndex.getString("company_id"));

        }catch(Exception ex){
            Log.i("异常", ""+ex);
            map = null;
        }
        return map;
    }

}
