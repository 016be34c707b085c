/*
 * Shared store of task data for each kid. setData parses one response into a TaskModel, keeps that
 * kid's avatar, updates the account member flag and files the model under the kid id, replacing
 * any earlier entry for that id.
 */
package com.lanroro.mobile.chinababy.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskListModel {
    public List<KidProfile> simlpeProfile = new ArrayList<>();
    public HashMap<Integer, TaskModel> taskModelHashMap = new HashMap<>();

    private static TaskListModel intence = new TaskListModel();

    public static TaskListModel getIntence() {
        return intence;
    }

    public void setData(JSONObject jsonObject) {
        TaskModel model = new TaskModel();
        model.setData(jsonObject);
        kidAvatar = model.profile.kidAvatar;
        Account.getInstance().setMember(model.profile.isMember != 0);
        taskModelHashMap.put(model.profile.kidId, model);
    }

    public String kidAvatar;
    public int duration;
    public int stageState = 0;
    /**
     * Leaves kidAvatar as it was.
     */
    public void clear(){
        simlpeProfile = new ArrayList<>();
        taskModelHashMap = new HashMap<>();
        duration=0;
        stageState=0;
    }
}
