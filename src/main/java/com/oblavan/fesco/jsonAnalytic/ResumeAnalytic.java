/*
 * Turns a resume JSON response into one flat map for display. Scalar fields from the basic,
 * intension and extra objects under data.candidate_cv are copied as strings under renamed keys.
 * Each repeated section (education, school jobs, school rewards, experience, certificates, career)
 * becomes a list of small maps. The scalar lookups share one outer try, so a missing object or
 * field there makes getMap return null. Each list section has its own try, so one bad section sets
 * only its own key to null and the rest of the map still fills in.
 */
package com.oblavan.fesco.jsonAnalytic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeAnalytic {
    /**
     * Expects a body shaped like {"data":{"id":..., "candidate_cv":{...}}}. Returns the filled
     * map, or null if the text is not JSON or any required scalar is missing, so callers must
     * check both the map and each list value for null.
     */
    public Map<String, Object> getMap(String string) {
        Map<String, Object> map = new HashMap<String, Object>();  //最终resume的map

        try {
            JSONObject jsonData = new JSONObject(string).getJSONObject("data");
            map.put("id", jsonData.getString("id"));

            // Parses the same text a second time to reach candidate_cv, which sits under the data
            // object read above.
            JSONObject jsonCandidateCv = new JSONObject(string).getJSONObject("data").getJSONObject("candidate_cv");


            JSONObject jsonRegister = jsonCandidateCv.getJSONObject("basic");  //basic


            //个人信息解析
            map.put("avatar", jsonRegister.getString("avatar"));  //头像
            // The output keys differ from the JSON names here (current_area becomes place,
            // phonenum becomes mobile, birthday becomes birth_year), so readers of the map must
            // use the left-hand keys.
            map.put("place", jsonRegister.getString("current_area"));  //所在地区
            map.put("email", jsonRegister.getString("email"));  //邮箱
            map.put("education", jsonRegister.getString("education"));  //最高学历
            map.put("birth_year", jsonRegister.getString("birthday"));  //出生日期
            map.put("mobile", jsonRegister.getString("phonenum"));  //手机号码
            map.put("polity_face", jsonRegister.getString("politics_status"));  //政治面貌
            map.put("sex", jsonRegister.getString("gender"));  //性别
            map.put("name", jsonRegister.getString("name"));  //姓名
            map.put("marriage", jsonRegister.getString("marital_status"));  //婚姻状况

            //意向工作职位解析

            JSONObject jsonIntension = jsonCandidateCv.getJSONObject("intension");

            // The intension fields also sit in the outer try: a missing key here throws away
            // everything already put and makes the result null.
            map.put("expect_salary", jsonIntension.getString("expect_salary"));  //期望工资
            map.put("expect_trade", jsonIntension.getString("trade"));  //期望行业
            map.put("expect_intent", jsonIntension.getString("status"));  //求职状态
            map.put("expect_city", jsonIntension.getString("area"));  //期望城市
            map.put("expect_job", jsonIntension.getString("title"));  //期望职位

            //教育经历模块解析  有多个数组

            try {  //教育经历
                // If education is absent or any entry lacks one of the six fields, the catch below
                // stores null for edu. An empty array instead yields an empty list, so null and
                // empty mean different things to callers.
                JSONArray jsonArray_edu = jsonCandidateCv.getJSONArray("education");
                List<Map<String, Object>> list_edu = new ArrayList<>();
                for (int i = 0; i < jsonArray_edu.length(); i++) {
                    JSONObject jsonObject_json = jsonArray_edu.getJSONObject(i);
                    Map<String, Object> map_edu = new HashMap<>();

                    map_edu.put("start_time", jsonObject_json.getString("start_time"));
                    map_edu.put("end_time", jsonObject_json.getString("end_time"));
                    map_edu.put("school", jsonObject_json.getString("school"));
                    map_edu.put("degree", jsonObject_json.getString("degree"));
                    map_edu.put("major", jsonObject_json.getString("major"));
                    map_edu.put("classroom", jsonObject_json.getString("classroom"));

                    list_edu.add(map_edu);

                }

                // The list is put only after the loop finishes, so a failure part-way drops the
                // entries already built rather than storing a partial list.
                map.put("edu", list_edu);
            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                map.put("edu", null);
            }


            // 在校工作经历   同理

            try {
                // Same pattern as education, with five fields per entry; the result goes under
                // schoolJob, not the JSON name school_job.
                JSONArray jsonArray_gradeSchool = jsonCandidateCv.getJSONArray("school_job");
                List<Map<String, Object>> list_gradeSchool = new ArrayList<>();

                for (int i = 0; i < jsonArray_gradeSchool.length(); i++) {
                    JSONObject jsonObject = jsonArray_gradeSchool.getJSONObject(i);
                    Map<String, Object> map_gradeSchool = new HashMap<>();
                    map_gradeSchool.put("job_info", jsonObject.getString("job_info"));
                    map_gradeSchool.put("start_time", jsonObject.getString("start_time"));
                    map_gradeSchool.put("end_time", jsonObject.getString("end_time"));
                    map_gradeSchool.put("job_name", jsonObject.getString("job_name"));
                    map_gradeSchool.put("school_name", jsonObject.getString("school_name"));
                    list_gradeSchool.add(map_gradeSchool);
                }

                map.put("schoolJob", list_gradeSchool);

            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                //解析出现异常时将map中的value设为null;
                map.put("schoolJob", null);
            }


            // 校内奖励  同理
            try {
                // school_rewards is stored under schoolAward, and each entry needs all five fields
                // or the whole key becomes null.
                JSONArray jsonArray_schoolAward = jsonCandidateCv.getJSONArray("school_rewards");
                List<Map<String, Object>> list_schoolAward = new ArrayList<>();
                for (int i = 0; i < jsonArray_schoolAward.length(); i++) {
                    JSONObject jsonObject = jsonArray_schoolAward.getJSONObject(i);
                    Map<String, Object> map_schoolAward = new HashMap<>();
                    map_schoolAward.put("rewards_name", jsonObject.getString("rewards_name"));
                    map_schoolAward.put("rewards_info", jsonObject.getString("rewards_info"));
                    map_schoolAward.put("start_time", jsonObject.getString("start_time"));
                    map_schoolAward.put("end_time", jsonObject.getString("end_time"));
                    map_schoolAward.put("school_name", jsonObject.getString("school_name"));
                    list_schoolAward.add(map_schoolAward);
                }
                map.put("schoolAward", list_schoolAward);
            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                map.put("schoolAward", null);
            }
            //外部活动经历
            try {
                // Each experience entry keeps its JSON keys unchanged; a missing title or
                // project_name in any entry makes the experience key null.
                JSONArray jsonArray_expernence = jsonCandidateCv.getJSONArray("experience");
                List<Map<String, Object>> list_expernence = new ArrayList<>();
                for (int i = 0; i < jsonArray_expernence.length(); i++) {
                    JSONObject jsonObject = jsonArray_expernence.getJSONObject(i);
                    Map<String, Object> map_expernence = new HashMap<>();
                    map_expernence.put("end_time", jsonObject.getString("end_time"));
                    map_expernence.put("start_time", jsonObject.getString("start_time"));
                    map_expernence.put("project_name", jsonObject.getString("project_name"));
                    map_expernence.put("description", jsonObject.getString("description"));
                    map_expernence.put("title", jsonObject.getString("title"));
                    list_expernence.add(map_expernence);
                }
                map.put("experience", list_expernence);
            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                map.put("experience", null);
            }

            //外部证书
            try {
                JSONArray jsonArray_certificate = jsonCandidateCv.getJSONArray("certificate");
                List<Map<String, Object>> list_certificate = new ArrayList<>();
                for (int i = 0; i < jsonArray_certificate.length(); i++) {
                    JSONObject jsonObject = jsonArray_certificate.getJSONObject(i);
                    Map<String, Object> map_certificate = new HashMap<>();
                    // This id belongs to the certificate entry and lives in its own small map, so
                    // it does not clash with the resume id at the top level.
                    map_certificate.put("id", jsonObject.getString("id"));
                    map_certificate.put("certificate_name", jsonObject.getString("certificate_name"));
                    map_certificate.put("certificate_image", jsonObject.getString("certificate_image"));
                    list_certificate.add(map_certificate);
                }
                map.put("certificate", list_certificate);
            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                map.put("certificate", null);
            }

            //工作经历   同理

            try {
                // career is exposed as work, and each entry needs seven fields, the most of any
                // section.
                JSONArray jsonArray_work = jsonCandidateCv.getJSONArray("career");
                List<Map<String, Object>> list_work = new ArrayList<>();
                for (int i = 0; i < jsonArray_work.length(); i++) {
                    JSONObject jsonObject = jsonArray_work.getJSONObject(i);
                    Map<String, Object> map_work = new HashMap<>();
                    map_work.put("start_time", jsonObject.getString("start_time"));
                    map_work.put("end_time", jsonObject.getString("end_time"));
                    map_work.put("duty", jsonObject.getString("duty"));
                    map_work.put("trade", jsonObject.getString("trade"));
                    map_work.put("company", jsonObject.getString("company"));
                    map_work.put("title", jsonObject.getString("title"));
                    map_work.put("area", jsonObject.getString("area"));
                    list_work.add(map_work);
                }
                map.put("work", list_work);
            } catch (Exception e) {
                Log.i("异常", "resume解析异常" + e);
                map.put("work", null);
            }


            // extra is read after all the list sections but back inside the outer try, so a
            // missing extra or description still makes the whole result null even when every list
            // parsed.
            JSONObject jsonObject = jsonCandidateCv.getJSONObject("extra");

            map.put("evaluation", jsonObject.getString("description"));

        } catch (Exception e) {
            Log.i("异常", "resume解析异常" + e);
            // Replacing the map with null tells callers the resume could not be read, and the
            // partial map built so far is discarded.
            map = null;

        }
        return map;

    }

}
