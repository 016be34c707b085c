package com.lanroro.mobile.chinababy.model;

/**
 * Tag entry for the lesson list. tagIconId is set locally, not parsed here.
 */
public class LessonTag {
    public int tagId;//小课标签id
    public String tagIcon;//标签图标
    public String tagName; //标签名称
    public int tagIconId; //本地图标id
}
