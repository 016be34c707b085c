/*
 * Keeps a shared, paged list of announcements: setData reads the page metadata, clears the list
 * when the page is the first, then appends one AnnounceInfo per list element, so later pages
 * extend earlier ones.
 */
package com.lanroro.mobile.chinababy.model;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceModel {

    private static AnnounceModel instence = new AnnounceModel();

    public static AnnounceModel getInstence() {
        return instence;
    }

//        "page": {
//        "pageNo": 1,
//                "pageSize": 10,
//                "firstPage": true,
//                "lastPage": true
    public int pageNo;
    public int pageSize;
    public boolean firstPage;
    public boolean lastPage;

    /**
     * Cleared only by a first-page reply; other pages append.
     */
    public List<AnnounceInfo> announceInfos = new ArrayList<>();

    /**
     * page and list are fetched before any field changes, so a reply lacking either leaves the
     * model as it was; an error partway through the loop keeps the entries added so far.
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
                    announceInfos.clear();
                }

                Gson gson = new Gson();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject announceJson = listArray.getJSONObject(i);
                    AnnounceInfo info = gson.fromJson(announceJson.toString(), AnnounceInfo.class);
                    Log.d("AnnounceModel", "info=" + info);
                    announceInfos.add(info);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the whole list and its size even when data is null or parsing failed.
        Log.d("AnnounceModel", "announceInfos" + announceInfos + announceInfos.size());
    }

    @Override
    public String toString() {
        return "AnnounceModel{" + "announceInfos=" + announceInfos + ", pageNo=" + pageNo + ", pageSize=" + pageSize +
                ", firstPage=" + firstPage + ", lastPage=" + lastPage + '}';
    }
}
