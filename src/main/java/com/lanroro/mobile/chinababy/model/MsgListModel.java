/*
 * Holds one eagerly created list of messages and its paging state. setData parses each JSON item
 * into a Msg and appends it, setPageInfo copies the page fields, and resetData clears both, which
 * puts pageNo back to -1 through a new Page.
 */
package com.lanroro.mobile.chinababy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgListModel {
    private static MsgListModel msgListModel=new MsgListModel();
    public static MsgListModel getInstence(){
        return msgListModel;
    }
    public List<Msg> msgs = new ArrayList<>();
    /**
     * Each item is parsed in its own try, so an item missing id, content, createTime or title is
     * dropped and the rest are kept.
     */
    public void setData(JSONArray jsonArray){
        if(jsonArray!=null){
            for(int i=0;i<jsonArray.length();i++){
                try {
                    Msg msg=new Msg();
                    msg.id=((JSONObject) jsonArray.get(i)).getInt("id");
                    msg.content=((JSONObject) jsonArray.get(i)).getString("content");
                    msg.createTime=((JSONObject) jsonArray.get(i)).getString("createTime");
                    msg.title=((JSONObject) jsonArray.get(i)).getString("title");
                    msgs.add(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPageInfo(JSONObject json){
        if(json!=null){
            try {
                mPage.firstPage=json.getBoolean("firstPage");
                mPage.lastPage=json.getBoolean("lastPage");
                mPage.pageNo=json.getInt("pageNo");
                mPage.pageSize=json.getInt("pageSize");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void resetData(){
        msgs.clear();
        mPage = new Page();
    }
    public Page mPage=new Page();

    /**
     * Returns the same live list as the public msgs field.
     */
    public List<Msg> getMsgs() {
        return msgs;
    }
}
