/*
 * Gson target for one diary entry in AllDiaryModel; each field is matched to a JSON key of the
 * same name.
 */
package com.lanroro.mobile.chinababy.model;

public class DiaryInfo {
    public int diaryId;
    public String schoolName;
    public String areaName;
    public String images;
    public int publishTime;
    public String publisherAvatar;

    public int publisherId;

    public String publisherName;
    public String diaryContent;
    public String diaryPic;
}
