/*
 * Plain holder for one announcement, filled by Gson from a JSON object whose keys match the field
 * names; fields absent from the JSON keep Java defaults.
 */
package com.lanroro.mobile.chinababy.model;

public class AnnounceInfo {
    //	"announceTime": 1425885228,
//            "announceId": 3,
//            "announcerType": 1,
//            "announceTitle": "端午节孩子之歌",
//            "announceDesc": "端午节，吃粽子，赛龙舟",
//            "announcePic": "http://xxx.jpg",
//            "announceUrl": "/s/2034",
//            "announceContent": "端午节....."
    public int announceTime;
    public int announceId;
    public int announcerType;
    public String announceTitle;
    public String announceDesc;
    public String announcePic;
    public String announceUrl;
    public String announceContent;

    /**
     * Lists every field, quoting the strings; AnnounceModel logs each parsed entry through it.
     */
    @Override
    public String toString() {
        return "AnnounceInfo{" + "announceTime=" + announceTime + ", announceId=" + announceId + ", " +
                "announcerType=" + announcerType + ", announceTitle='" + announceTitle + '\'' + ", " +
                "announceDesc='" + announceDesc + '\'' + ", announcePic='" + announcePic + '\'' + ", " +
                "announceUrl='" + announceUrl + '\'' + ", announceContent='" + announceContent + '\'' + '}';
    }
}
