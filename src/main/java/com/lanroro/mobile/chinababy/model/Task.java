/*
 * Task record filled by Gson; TaskModel treats rootTaskId 0 as top-level and any other value as a
 * child.
 */
package com.lanroro.mobile.chinababy.model;

public class Task {
    public int taskId;
    public String taskName;
    public int taskGoal;
    public String medalUrl;
    public int taskStatus;
    public int taskProgress;
    public int rootTaskId;
    public int taskType;
    public int isTempleTask;
    public boolean isShow=false;
}
