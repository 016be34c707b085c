/*
 * Collects class diary pages into one shared list, clearing it when a reply is marked as the first
 * page and then appending Gson-parsed ClazzDiaryInfo entries; clear resets the model between uses.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzDiaryModel {

    private static ClazzDiaryModel instence = new ClazzDiaryModel();

    public static ClazzDiaryModel getInstence() {
        return instence;
    }

    public List<ClazzDiaryInfo> myDiaryList = new ArrayList<ClazzDiaryInfo>();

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
     * A reply missing page or list changes nothing, since both are read first; a failure inside
     * the loop keeps what was already appended.
     */
    public void setData(JSONObject data) {
        if(data != null) {
            try {
                JSONObject page = data.getJSONObject("page");
                JSONArray listArray = data.getJSONArray("list");
                this.pageNo = page.getInt("pageNo");
                this.pageSize = page.getInt("pageSize");
                this.firstPage = page.getBoolean("firstPage");
                this.lastPage = page.getBoolean("lastPage");

                if(firstPage) {
                    myDiaryList.clear();
                }

                Gson gson = new Gson();
                for(int i = 0; i < listArray.length(); i++) {
                    JSONObject diaryObj = listArray.getJSONObject(i);
                    ClazzDiaryInfo oneDiaryInfo = gson.fromJson(diaryObj.toString(),ClazzDiaryInfo.class);
                    myDiaryList.add(oneDiaryInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Swaps in a new list instead of clearing the old one, so code still holding the previous list
     * keeps its entries; the page fields go back to 0 and false.
     */
    public void clear() {
        myDiaryList = new ArrayList<ClazzDiaryInfo>();
        pageNo = 0;
        pageSize = 0;
        firstPage = false;
        lastPage = false;
    }
}
