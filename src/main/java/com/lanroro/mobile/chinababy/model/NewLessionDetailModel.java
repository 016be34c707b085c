/*
 * Holds the most recently parsed lesson detail. setData maps the whole JSON object onto
 * NewLessonDetailInfo with Gson; on null input or any exception, info keeps its previous value.
 */
package com.lanroro.mobile.chinababy.model;

import com.google.gson.Gson;

import org.json.JSONObject;

public class NewLessionDetailModel {
    private static NewLessionDetailModel instence=new NewLessionDetailModel();
    public static NewLessionDetailModel getInstence(){
        return instence;
    }
    public void setData(JSONObject json){
        if(json!=null){
            try{
                Gson gson=new Gson();
                info=gson.fromJson(json.toString(),NewLessonDetailInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public NewLessonDetailInfo info;
}
