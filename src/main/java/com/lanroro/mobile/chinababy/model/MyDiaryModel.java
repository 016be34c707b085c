/*
 * Holds a diary list and its paging fields, filled from a response that has a page object and a
 * list array; clear resets everything.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiaryModel {
    private static MyDiaryModel instence = new MyDiaryModel();
    public List<DiaryInfo> myDiaryList = new ArrayList<>();
    public int pageNo;
    public int pageSize;
    public boolean firstPage;
    public boolean lastPage;

    public static MyDiaryModel getInstence() {
        return instence;
    }

    public void setData(JSONObject json) {
        if (json != null) {
            try {
                JSONObject pageJson = json.getJSONObject("page");
                JSONArray arrayJson = json.getJSONArray("list");
                pageNo = pageJson.getInt("pageNo");
                pageSize = pageJson.getInt("pageSize");
                firstPage = pageJson.getBoolean("firstPage");
                lastPage = pageJson.getBoolean("lastPage");
                // Only a response marked firstPage empties the list, and other pages append. So a
                // first page followed by two more leaves the entries of all three pages, in order.
                if (firstPage) {
                    myDiaryList.clear();
                }
                Gson gson = new Gson();
                // A JSONException inside the loop ends it, and the entries added before the
                // failing item are kept.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject jsonDiary = arrayJson.getJSONObject(i);
                    DiaryInfo diary = gson.fromJson(jsonDiary.toString(), DiaryInfo.class);
                    myDiaryList.add(diary);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void clear(){
        // Assigns a new list instead of clearing the old one, so a reference taken earlier from
        // myDiaryList still holds the old entries.
        myDiaryList=new ArrayList<>();
        pageNo=0;
        pageSize=0;
        firstPage=false;
        lastPage=false;
    }
}
