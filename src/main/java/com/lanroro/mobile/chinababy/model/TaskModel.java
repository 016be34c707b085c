/*
 * Parses one kid's task response. The kidProfile object becomes profile, the tasks array is split
 * into top-level tasks and child tasks grouped under their root task id, and two remaining counts
 * are read last.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskModel {
    public int taskLightRemain;
    public int beautyRemain;
    public KidProfile profile;
    public List<Task> ptasks;
    public HashMap<Integer, List<Task>> cTask = new HashMap<>();

    /**
     * Unlike setData, leaves beautyRemain and taskLightRemain unchanged.
     */
    public void resetData() {
        profile = new KidProfile();
        ptasks = new ArrayList<>();
        cTask = new HashMap<Integer, List<Task>>();
    }

    public void setData(JSONObject dataObj) {
        if (dataObj != null) {
            try {
                JSONObject profileObj = dataObj.getJSONObject("kidProfile");
                JSONArray tasksJson = dataObj.getJSONArray("tasks");
                Gson gson = new Gson();
                if (profileObj != null) {
                    this.profile = gson.fromJson(profileObj.toString(), KidProfile.class);
                }
                // Fresh collections are made on each call, so a second setData replaces the
                // previous tasks instead of adding to them.
                this.ptasks = new ArrayList<>();
                this.cTask = new HashMap<>();
                if (tasksJson != null) {
                    for (int i = 0; i < tasksJson.length(); i++) {
                        JSONObject taskJson = tasksJson.getJSONObject(i);
                        Task task = gson.fromJson(taskJson.toString(), Task.class);
                        // Example: tasks with rootTaskId 0, 5 and 5 give one entry in ptasks, and
                        // cTask maps 5 to a list of two, in array order.
                        if (task.rootTaskId == 0) {
                            ptasks.add(task);

                        } else {
                            if (cTask.get(task.rootTaskId) == null) {
                                cTask.put(task.rootTaskId, new ArrayList<Task>());
                            }
                            cTask.get(task.rootTaskId).add(task);
                        }
                    }
                }
                // Read after the tasks, so a JSONException earlier in the method leaves both
                // counts at their previous values.
                beautyRemain = dataObj.getInt("beautyRemain");
                taskLightRemain = dataObj.getInt("taskLightRemain");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
