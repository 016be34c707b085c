/*
 * Drives a class-diary list screen through the shared PublishHttpHelper. It binds its Handler to
 * that helper, then asks for a page of diaries or deletes one. Replies arrive on the Handler and
 * call the view's success or error method. Row data is read straight from the ClazzDiaryModel
 * singleton's list, which this class changes only by removing a deleted row; getAddress reads
 * MyDiaryModel instead. uploadData, refrashData or bindHadler must run before a request whose
 * reply this presenter should see, since the reply goes to the handler last bound.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.MyApplication;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.ClazzDiaryModel;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;

public class ClazzDiaryPresenter {
    private static final String Tag = "ClazzDiaryPresenter";

    private IClazzDiaryFragment fragment;
    private Handler handler;

    /**
     * List index of the row whose delete request is in flight. It holds only
     * one pending delete, so a second delete before the first reply overwrites it.
     */
    private int deletePosition;

    public ClazzDiaryPresenter(IClazzDiaryFragment fragment) {
        this.fragment = fragment;
        initHandler();

    }

    private void initHandler() {
        // The no-argument Handler constructor uses the calling thread's Looper, so the presenter
        // must be built on a thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 309: diary list result, 310: network failure, 313: delete result
                if (msg.what == PublishHttpHelper.REQ_CLAZZ_LIST_SUCCSE) {
                    // msg.obj is unboxed to int, so a reply whose obj is null or not an Integer
                    // throws here; code 0 means success and any other code goes to
                    // updateDateError.
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        fragment.updateDateSuccese();
                    } else {
                        fragment.updateDateError();
                    }
                } else if (msg.what == PublishHttpHelper.REQ_CLAZZ_LIST_ERROE) {
                    // A network failure shows a toast and then gives the view the same error
                    // callback as a non-zero result code.
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                    fragment.updateDateError();
                } else if (msg.what == PublishHttpHelper.DELETE_SUCCSE) {
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        // The index was saved when the request was sent, and the list may have
                        // changed since. If the list now holds 3 rows and deletePosition is 3,
                        // nothing is removed, but the view is still told to update.
                        if (ClazzDiaryModel.getInstence().myDiaryList.size() > deletePosition){
                            ClazzDiaryModel.getInstence().myDiaryList.remove(deletePosition);
                        }
                        fragment.updateDateSuccese();
                    } else {
                        fragment.updateDateError();
                    }
                }
            }
        };
    }

    public void uploadData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+ ClazzDiaryModel.getInstence().pageNo);
        // Requests the page after the one last stored in ClazzDiaryModel. If pageNo is 2, this asks
        // for page 3.
        PublishHttpHelper.getInstance().getClazzDiaryList(ClazzDiaryModel.getInstence().pageNo + 1, MyApplication.kidid);
    }


    /**
     * Always asks for page 0 of the current kid's diaries; the log line prints MyDiaryModel's page
     * number, not ClazzDiaryModel's.
     */
    public void refrashData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+ MyDiaryModel.getInstence().pageNo);
        PublishHttpHelper.getInstance().getClazzDiaryList(0,MyApplication.kidid);
    }


    public void bindHadler() {
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    public int getSize() {
        return ClazzDiaryModel.getInstence().myDiaryList.size();
    }

    /**
     * These row getters index the model list directly, so position must be within 0..getSize()-1
     * or get throws.
     */
    public String getCreateTime(int position) {
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).time;
    }

    public String getCoentent(int position) {
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).content;
    }

    public String getClazzName(int position){
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).className;
    }

    public String getClazzTitle(int position){
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).title;
    }


    /**
     * Indexes MyDiaryModel's list, not ClazzDiaryModel's, and joins two fields with " / ", so area
     * "A" and school "B" give "A / B".
     */
    public String getAddress(int position) {
        return MyDiaryModel.getInstence().myDiaryList.get(position).areaName + " / " + MyDiaryModel.getInstence().myDiaryList.get(position).schoolName;
    }

    public int getTaskId(int position){
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).id;
    }


    /**
     * Returns the same title field as getClazzTitle.
     */
    public String getTaskTitle(int position){
        return ClazzDiaryModel.getInstence().myDiaryList.get(position).title;
    }

    /**
     * No handler is bound here; the 313 reply reaches whichever handler last bound to
     * PublishHttpHelper.
     */
    public void delete(int position){
        // Saved before the request goes out, so the delete reply handler knows which row to
        // remove.
        deletePosition = position;
        // The row's id is read now, so position must be valid in the current list or get throws
        // before any request is sent.
        PublishHttpHelper.getInstance().deletDiary(ClazzDiaryModel.getInstence().myDiaryList.get(position).id);
    }

    public boolean isLastPage() {
        return ClazzDiaryModel.getInstence().lastPage;
    }

}
