/*
 * Parses login and registration responses into maps. The top-level status decides whether the map
 * carries an error message or the session data.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginJsonAnalytic {

    /**
     * 获取登陆结果，用户名，token
     * @param strData
     * @return
     */
    public Map<String, Object> getData(String strData){
        try {
            Map<String, Object> map = new HashMap<String,Object>();

            JSONObject jsonObject = new JSONObject(strData);
            String result = jsonObject.getString("status");
            map.put("status", jsonObject.getString("status"));

            if(result.equals("fail")){
                map.put("msg",jsonObject.getString("msg"));
            }else{
                JSONObject jsonObjects = jsonObject.getJSONObject("data");
                map.put("token", jsonObject.getString("token"));
                map.put("cv_name", jsonObjects.getString("cv_name"));
                map.put("job_id", jsonObjects.getString("job_id"));

                // Each optional profile field has its own try, so a missing user_name, school,
                // major, sex, edu or avatar is stored as an empty string and does not fail the
                // login parse.
                try{
                    map.put("username", jsonObjects.getString("user_name"));
                }catch (Exception e){
                    map.put("username", "");
                }

                try{
                    map.put("school", jsonObjects.getString("school"));
                }catch (Exception e){
                    map.put("school", "");
                }

                try{
                    map.put("major", jsonObjects.getString("major"));
                }catch (Exception e){
                    map.put("major", "");
                }

                try{
                    map.put("sex", jsonObjects.getString("sex"));
                }catch (Exception e){
                    map.put("sex", "");
                }
                try{
                    map.put("edu", jsonObjects.getString("edu"));
                }catch (Exception e){
                    map.put("edu", "");
                }
                try{
                    map.put("avatar", jsonObjects.getString("avatar"));
                }catch (Exception e){
                    map.put("avatar", "");
                }
            }
            return map;
        }catch(Exception ex){
            Log.i("异常", ""+ex);
            // This is reached on malformed JSON, a missing status, a missing msg on failure, or a
            // missing data, token, cv_name or job_id on success.
            return null;
        }
    }

    /**
     * 注册时会调用此解析
     * @param strData
     * @return
     */
    public Map<String, Object> getDataRegister(String strData){
        Map<String,Object> map = null;
        try {
            map = new HashMap<String,Object>();

            JSONObject jsonObject = new JSONObject(strData);

            String result = jsonObject.getString("status");
            if(result.equals("fail")){
                map.put("msg",jsonObject.getString("msg"));
            }else{
                map.put("token", jsonObject.getString("token"));
            }
        }catch(Exception ex){
            Log.i("异常", ""+ex);
            map = null;
        }
        return map;
    }

}
