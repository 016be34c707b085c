/*
 * Lesson detail fields that Gson fills in NewLessionDetailModel by matching JSON keys to these
 * field names.
 */
package com.lanroro.mobile.chinababy.model;

public class NewLessonDetailInfo {
    public String lessonTitle;
    public int id;
    public int videoDuration;
    public float price;
    public long lessonCreateTime;
    public String lessonIntro;
    public String videoUrl;
    public String lessonCover;
    public int cateId;
    public boolean isBuy;
    public boolean isRecord;
}
