/*
 * Converts a delivery-record detail response into a list of maps, one per status entry in the data
 * array. Entries whose status is notify carry contact details and the invite time, and all others
 * keep only status and time. An empty array and any parse failure both come back as null.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRecordDetailJsonAnalytic {

    public List<Map<String, Object>> getList(String string) {
        try {
            List<Map<String, Object>> list_sendRecordDetail = new ArrayList<>();
            JSONArray jsonArray = new JSONObject(string).getJSONArray("data");
            // An empty data array is reported as null rather than as an empty list, so callers
            // cannot tell it apart from a failure.
            if (jsonArray.length() == 0) {
                list_sendRecordDetail = null;
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> map_sendRecordDetail = new HashMap<>();
                    // This is an exact, case-sensitive match. For example, status "Notify" falls
                    // to the else branch and keeps only status and time.
                    if (jsonObject.getString("status").equals("notify")) {

                        map_sendRecordDetail.put("status", jsonObject.getString("status"));
                        map_sendRecordDetail.put("username", jsonObject.getString("contact"));
                        map_sendRecordDetail.put("mobile", jsonObject.getString("phone"));
                        map_sendRecordDetail.put("invite_time", jsonObject.getString("invite_time"));
                        map_sendRecordDetail.put("time", jsonObject.getString("time"));
                        map_sendRecordDetail.put("address", jsonObject.getString("address"));

                    } else {
                        map_sendRecordDetail.put("status", jsonObject.getString("status"));
                        map_sendRecordDetail.put("time", jsonObject.getString("time"));
                    }
                    list_sendRecordDetail.add(map_sendRecordDetail);
                }
            }
            return list_sendRecordDetail;
        } catch (Exception e) {
            Log.i("异常", e + "");
        }
        return null;
    }
}
