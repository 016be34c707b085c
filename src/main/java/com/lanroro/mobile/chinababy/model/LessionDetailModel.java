/*
 * Keeps the last lesson detail parsed by setData in a shared instance; because any Exception from
 * Gson is caught before info is assigned, null or unparsable data leaves the previous info in
 * place.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import org.json.JSONObject;

public class LessionDetailModel {

    private static LessionDetailModel instence = new LessionDetailModel();

    public static LessionDetailModel getInstence() {
        return instence;
    }

    public LessionDetailInfo info;

    public void setData(JSONObject data) {
        if (data != null) {

            Gson gson = new Gson();
            try {
               info = gson.fromJson(data.toString(), LessionDetailInfo.class);
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
