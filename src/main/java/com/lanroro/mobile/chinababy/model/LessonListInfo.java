/*
 * Keeps one shared list of lessons with its paging state: addData turns each JSON object of a
 * server array into a LessonInfo and appends it, setPageInfo copies the page fields, and resetData
 * empties both before a fresh load. Each lesson's isRecord flag is read from app preferences, not
 * from the JSON.
 */
package com.lanroro.mobile.chinababy.model;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonListInfo {
    private static LessonListInfo instance;

    public static LessonListInfo getInstance() {
        if (instance == null) {
            instance = new LessonListInfo();
        }
        return instance;
    }
    public void resetData() {
        infoList.clear();
        mPage = new Page();
    }
    /**
     * Appends rather than replaces, so pages build up until resetData is called. Each item has its
     * own try, so an item missing a key is skipped and later items are still read.
     */
    public void addData(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                  JSONObject json = array.getJSONObject(i);
                    if (json != null) {
                        LessonInfo info = new LessonInfo();
                        info.lessonCover = json.getString("lessonCover");
                        info.lessonId = json.getInt("lessonId");
                        info.price = (float) json.getDouble("price");
                        info.lessonTitle = json.getString("lessonTitle");
                        info.videoDuration = json.getInt("videoDuration");
                        info.videoUrl = json.getString("videoUrl");
                        info.lessonIntro = json.getString("lessonIntro");
                        info.lessonCreateTime = json.getLong("lessonCreateTime");
                        // The preference key joins the account phone number,
                        // Config.HAVEGUANKAN_BASE and the lesson id; a key that is absent gives
                        // false.
                        info.isRecord = PreferencesUtils.getBoolean(Global.getInstance().getAppication(),
                                Account.getInstance().phoneNumber+Config.HAVEGUANKAN_BASE+info.lessonId,false);
                        infoList.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * A missing key throws at that field. Fields set before it keep their new values, and the
     * fields after it keep their old ones.
     */
    public void setPageInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                mPage.firstPage = jsonObject.getBoolean("firstPage");
                mPage.lastPage = jsonObject.getBoolean("lastPage");
                mPage.pageNo = jsonObject.getInt("pageNo");
                mPage.pageSize = jsonObject.getInt("pageSize");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private ArrayList<LessonInfo> infoList = new ArrayList<>();

    public ArrayList<LessonInfo> getInfoList() {
        return infoList;
    }
    public int tagId;
    public String  tagName;//所属小课标签名称
    public Page mPage = new Page();
    public int picId;
}
