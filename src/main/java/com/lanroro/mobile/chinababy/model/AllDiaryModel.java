/*
 * Accumulates pages of diary entries in one shared list. Each setData call copies the page
 * metadata, clears the list when the page is marked first, then appends one Gson-parsed DiaryInfo
 * per list element, so loading page 1 and then page 2 leaves both pages in order.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDiaryModel {

    private static AllDiaryModel instence = new AllDiaryModel();

    public static AllDiaryModel getInstence() {
        return instence;
    }

    public List<DiaryInfo> allDiaryList = new ArrayList<DiaryInfo>();

    //                "page": {
//        "pageNo": 1,
//                "pageSize": 10,
//                "firstPage": true,
//                "lastPage": true
//    },
    public int pageNo;
    public int pageSize;
    public boolean firstPage;
    public boolean lastPage;

    /**
     * Both page and list are looked up before anything changes, so a reply missing either leaves
     * the model intact; a failure inside the loop keeps the entries already appended.
     */
    public void setData(JSONObject data) {
        if (data != null) {
            try {
                JSONObject page = data.getJSONObject("page");
                JSONArray listArray = data.getJSONArray("list");
                this.pageNo = page.getInt("pageNo");
                this.pageSize = page.getInt("pageSize");
                this.firstPage = page.getBoolean("firstPage");
                this.lastPage = page.getBoolean("lastPage");

                if (firstPage) {
                    allDiaryList.clear();
                }

                Gson gson = new Gson();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject diaryObj = listArray.getJSONObject(i);
                    DiaryInfo oneDiaryInfo = gson.fromJson(diaryObj.toString(), DiaryInfo.class);

                    allDiaryList.add(oneDiaryInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
