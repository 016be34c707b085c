package com.lanroro.mobile.chinababy.model;

/**
 * Gson-mapped; className is not in the sample payload and stays null when absent.
 */
public class ClazzDiaryInfo {
    //"id": 3,
    //  "title": "日记标题3",
    //  "content": "日记标题3的摘要",
    //  "time": "2015-06-02"
    public int id;
    public String className;
    public String title;
    public String content;
    public String time;
}
