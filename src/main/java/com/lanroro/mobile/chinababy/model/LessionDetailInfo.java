/*
 * Gson target for one lesson's detail, whose subMissions array becomes TaskBean objects; if the
 * key is missing, the list stays null.
 */
package com.lanroro.mobile.chinababy.model;

import java.util.List;

public class LessionDetailInfo {
    public class TaskBean {
        public int id;
        public String title;
        public String content;
        public String time;
        public int type;
        public int pid;
    }

    public int id;
    public String title;
    public String content;
    public String className;
    public String time;
    public List<TaskBean> subMissions;
}
