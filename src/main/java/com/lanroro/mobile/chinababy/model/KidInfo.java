/*
 * Groups one kid's profile, teacher profile and stage tasks as KidInfoModel.setData builds them.
 */
package com.lanroro.mobile.chinababy.model;

import java.util.ArrayList;
import java.util.List;

public class KidInfo {
    public KidProfile kidProfile;
    public TeacherProfile teacherProfile;
    public boolean likeTeacherRemain;

    public List<TasksInStage> tasksInStage = new ArrayList<TasksInStage>();
}
