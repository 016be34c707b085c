/*
 * Drives the user's own diary list. It requests pages and deletions through the shared
 * PublishHttpHelper and reads rows from the MyDiaryModel singleton for the fragment. Every method
 * that sends a request first binds this presenter's Handler to the helper, so the reply comes back
 * here rather than to whichever screen bound last. Deleting takes two steps: delete() records the
 * row and sends its diary id, and only a success reply with code 0 drops that row from the local
 * list before the fragment refreshes.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;
import com.lanroro.mobile.chinababy.ui.IMyDiaryFragment;

/**
 * 我的日记显示层处理逻辑
 */
public class MyDiaryPresenter {

    private static final String Tag = "MyDiaryPresenter";
    /**
     * Built with no Looper argument, so it belongs to the constructing thread's Looper, normally
     * the UI thread.
     */
    private Handler handler;
    private IMyDiaryFragment fragment;
    /**
     * Index of the row awaiting deletion; it is only read when the 313 reply arrives.
     */
    private int deletePosition;

    public MyDiaryPresenter(IMyDiaryFragment fragment) {
        this.fragment = fragment;
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj must be a boxed Integer. 0 refreshes the fragment and any other code
                // reports an error.
                if(msg.what == PublishHttpHelper.REQ_MY_SUCCSE){
                    int resultCode = (int) msg.obj;
                    if(resultCode == 0){
                        fragment.updateDateSuccese();

                    }else {
                        fragment.updateDateError();
                    }
                }else if(msg.what == PublishHttpHelper.REQ_MY_ERROE){
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                    fragment.updateDateError();
                }else if (msg.what == PublishHttpHelper.DELETE_SUCCSE){
                    int resultCode = (int) msg.obj;
                    if(resultCode == 0){
                        // The size check skips the removal if the list has shrunk since delete()
                        // ran, for example deletePosition 5 with only 3 rows left. The fragment is
                        // still told of success in that case.
                        if(MyDiaryModel.getInstence().myDiaryList.size() > deletePosition){
                            MyDiaryModel.getInstence().myDiaryList.remove(deletePosition);
                        }
                        fragment.updateDateSuccese();
                    }else {
                        fragment.updateDateError();
                    }
                }

            }
        };
    }

    public void uploadData(){
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+MyDiaryModel.getInstence().pageNo);
        // Asks for the page after the stored pageNo: pageNo 0 leads to a request for page 1.
        PublishHttpHelper.getInstance().getMyList(MyDiaryModel.getInstence().pageNo+1);
    }

    public void refrashData(){
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+MyDiaryModel.getInstence().pageNo);
        // Unlike MsgListPresenter.refrashData, this does not reset the model before requesting
        // page 0.
        PublishHttpHelper.getInstance().getMyList(0);
    }

    /**
     * Lets the fragment take back the helper's Handler without sending any request.
     */
    public void bindHadler(){
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    public int getSize(){
        // No null check, so myDiaryList must exist before the adapter asks for its size.
        return MyDiaryModel.getInstence().myDiaryList.size();
    }

    public String getCreateTime(int i){
        return  TimeChangeUtils.getIntence().changeStyle4(MyDiaryModel.getInstence().myDiaryList.get(i).publishTime);
    }

    public String getCover(int i){
        // A missing picture becomes an empty string so image loaders get a non-null value.
        return  MyDiaryModel.getInstence().myDiaryList.get(i).diaryPic == null ?
                "":MyDiaryModel.getInstence().myDiaryList.get(i).diaryPic;
    }


    public String getImages(int i){
        return  MyDiaryModel.getInstence().myDiaryList.get(i).images == null ?
                "":MyDiaryModel.getInstence().myDiaryList.get(i).images;
    }

    public String getCoentent(int i){
        // Returned as stored, so it may be null.
        return  MyDiaryModel.getInstence().myDiaryList.get(i).diaryContent;
    }

    public String getAddress(int i){
        // String concatenation writes a null area or school as the text null, for example "null /
        // schoolName".
        return  MyDiaryModel.getInstence().myDiaryList.get(i).areaName +   " / "
                + MyDiaryModel.getInstence().myDiaryList.get(i).schoolName;
    }

    public void delete(int i){
        // The index is stored before the request so the reply handler knows which row to drop. A
        // second delete() before the first reply overwrites it.
        deletePosition = i;
        PublishHttpHelper.getInstance().bindHandler(handler);
        PublishHttpHelper.getInstance().deletDiary(MyDiaryModel.getInstence().myDiaryList.get(i).diaryId);
    }

    public boolean isLastPage() {
        return MyDiaryModel.getInstence().lastPage;
    }
}
