/*
 * Teacher profile with identity, avatar and counts; isVerify is an int flag, not a boolean.
 */
package com.lanroro.mobile.chinababy.model;

public class TeacherProfile {
    public int teacherId;
    public String teacherAvatar;
    public String teacherName;
    public int classCount;
    public int likeRemain;
    public int likeCount;
    public int studentCount;
    public int isVerify;
}
