/*
 * Holds one KidInfo per kid from a JSON array, rebuilt in full by each setData call, and lets
 * updateTeatherLike adjust a teacher's like counters in place.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidInfoModel {

    public List<KidInfo> infoList = new ArrayList<KidInfo>();
    private static KidInfoModel infoModel = new KidInfoModel();

    public static KidInfoModel getInstence() {
        return infoModel;
    }

    /**
     * The list is emptied before the null check, so null data leaves it empty. Each element is
     * parsed in its own try, so a missing kidProfile, teacherProfile or tasksInStage drops only
     * that kid; three elements with a bad second give two entries.
     */
    public void setData(JSONArray data) {
        infoList.clear();
        Gson gson = new Gson();
        if(data != null) {
            for(int i = 0; i < data.length(); i++) {

                try {
                    JSONObject kidProfileJson = data.getJSONObject(i).getJSONObject("kidProfile");
                    JSONObject teacherProfileJson = data.getJSONObject(i).getJSONObject("teacherProfile");
                    JSONArray tasksJson = data.getJSONObject(i).getJSONArray("tasksInStage");
                    KidInfo info = new KidInfo();
                    if(kidProfileJson != null) {
                        info.kidProfile = gson.fromJson(kidProfileJson.toString(),KidProfile.class);
                    }
                    if(teacherProfileJson != null) {
                        info.teacherProfile = gson.fromJson(teacherProfileJson.toString(),TeacherProfile.class);
                    }

                    if(tasksJson != null){
                        for(int j =0;j<tasksJson.length();j++){
                            TasksInStage task = gson.fromJson(tasksJson.get(j).toString(), TasksInStage.class);
                            info.tasksInStage.add(task);
                        }
                    }
                    infoList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Changes only the first entry whose teacher has this id, so likeCount 4 and likeRemain 2
     * become 5 and 1; no request is sent from here.
     */
    public void updateTeatherLike(int teaherId) {
        int size = infoList.size();
        for(int i = 0; i < size; i++) {
            if(infoList.get(i).teacherProfile.teacherId == teaherId) {
                infoList.get(i).teacherProfile.likeCount ++;
                infoList.get(i).teacherProfile.likeRemain --;
                break;
            }
        }
    }

    /**
     * Replaces the list rather than clearing it, so a previously obtained reference keeps its
     * entries.
     */
    public void clear() {
        infoList = new ArrayList<KidInfo>();

    }
}
