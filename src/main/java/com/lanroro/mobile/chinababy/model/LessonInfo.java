/*
 * Plain public-field holder for one lesson's listing data and its video details.
 */
package com.lanroro.mobile.chinababy.model;

public class LessonInfo {

    public int lessonId;

    public String lessonTitle;

    public String lessonCover;

    public String lessonIntro;

    public float price;

    public long lessonCreateTime;

    public int videoDuration;

    public String videoUrl;

    public boolean isRecord;
}
