/*
 * Task entry within a stage: name, id, description, medalUrl and a finished flag.
 */
package com.lanroro.mobile.chinababy.model;

public class TasksInStage {
    public String taskName;
    public int taskId;
    public boolean isFinished;
    public String taskDesc;
    public String medalUrl;
}
