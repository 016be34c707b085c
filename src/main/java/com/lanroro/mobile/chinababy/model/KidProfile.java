/*
 * Kid profile parsed by Gson in KidInfoModel, and built by hand in TaskHttpHelper.getKidsNames
 * with only kidId and kidName set.
 */
package com.lanroro.mobile.chinababy.model;

public class KidProfile {

    public class School {
        public int schoolId;
        public String schoolName;
    }

    public School school;
    public int kidId;
    public String kidName;
    public String kidAvatar;
    public int kidGender;
    public int kidAge;
    public int kidBeauty;
    public int likeFromTeacher;
    public int taskStage;
    public int rankInSchoolWeekly;
    public int rankGlogalMonthly;
    public int isMember;
}
