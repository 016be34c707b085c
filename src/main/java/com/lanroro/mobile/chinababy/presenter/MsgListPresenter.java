/*
 * Presents the paged message list held in the shared MsgListModel singleton to an ILessonListView.
 * The read accessors index into the model's msgs list. uploadData asks PersonalHttpHelper for the
 * next page, and refrashData resets the model and then asks for page 0. Replies come back as
 * Messages on a Handler that is bound to the shared helper in onResume and unbound in onPuse. Each
 * reply ends in either updateDateSuccese or updateDateError on the view.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.model.LessonListInfo;
import com.lanroro.mobile.chinababy.model.Msg;
import com.lanroro.mobile.chinababy.model.MsgListModel;
import com.lanroro.mobile.chinababy.ui.ILessonListView;

public class MsgListPresenter extends BaseActivityPresenter {

    private static final String Tag = "LessonListPresenter";
    /**
     * Created in the constructor with no Looper argument, so it binds to the calling thread's
     * Looper. The presenter must therefore be built on a Looper thread such as the UI thread,
     * which is also where handleMessage runs.
     */
    private Handler handler;
    private ILessonListView view;

    public MsgListPresenter(ILessonListView lessonListView) {
        this.view = lessonListView;
        initHandler();
    }

    public int getMsgSize(){
        // A null list counts as empty and gives 0, so an adapter can ask for the count before the
        // first page has loaded.
        return  MsgListModel.getInstence().msgs == null ? 0 : MsgListModel.getInstence().msgs.size();
    }

    public String getMsgTime(int position){
        // The null check covers only the list. A position outside 0 to size-1 still throws
        // IndexOutOfBoundsException, so callers must stay below getMsgSize().
        return MsgListModel.getInstence().msgs == null ? "" : MsgListModel.getInstence().msgs.get(position).createTime;
    }

    public String getMsgTitle(int position){
        return MsgListModel.getInstence().msgs == null ? "" : MsgListModel.getInstence().msgs.get(position).title;
    }

    public Msg getMsg(int position){
        // Returns null rather than throwing when no list has been loaded yet.
        return MsgListModel.getInstence().msgs == null ? null : MsgListModel.getInstence().msgs.get(position);
    }
    public String getMsgContent(int position){
        return MsgListModel.getInstence().msgs == null ? "" : MsgListModel.getInstence().msgs.get(position).content;
    }

    public int getSize(){
        // Reads through getMsgs() instead of the field, with the same null-counts-as-zero rule.
        return MsgListModel.getInstence().getMsgs()==null?0:MsgListModel.getInstence().getMsgs().size();
    }

    public boolean isLastPage(){
        // Reads mPage with no null check, so the model must already hold a page object.
        return  MsgListModel.getInstence().mPage.lastPage;
    }

    public void uploadData(){
        Log.d(Tag,"page="+LessonListInfo.getInstance().mPage);
        // Requests the page after the last one held: with pageNo 2 loaded, page 3 is fetched.
        PersonalHttpHelper.getInstance().getMsgList(MsgListModel.getInstence().mPage.pageNo+1);
    }

    public void refrashData(){
        // The model is reset before the request so the list starts over from page 0.
        MsgListModel.getInstence().resetData();
        PersonalHttpHelper.getInstance().getMsgList(0);
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 101 and 102 get the same treatment as the message-list success and error
                // codes below.
                if(msg.what == 101){
                    // msg.obj is cast to int, so the sender must put a boxed Integer there. 0
                    // means success and any other value reports an error.
                    int resultCode = (int) msg.obj;
                    if(resultCode == 0){
                        view.updateDateSuccese();
                    }else {
                        view.updateDateError();
                    }
                }else if(msg.what == 102){
                    // Error messages carry no result code. They show the no-connection toast and
                    // then report failure.
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                    view.updateDateError();
                }else if(msg.what == PersonalHttpHelper.GET_MSG_LIST_SUCCESE){
                    int resultCode = (int) msg.obj;
                    if(resultCode == 0){
                        view.updateDateSuccese();
                    }else {
                        view.updateDateError();
                    }
                }else if(msg.what == PersonalHttpHelper.GET_MSG_LIST_ERROE){
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                    view.updateDateError();
                }
            }
        };
    }

    public void gotoDetail(int position ){
        SkipUtils.toLessonDetailActivity(view.getActivityForView(), position);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Binding on each resume and clearing on pause keep the singleton helper pointing at this
        // Handler only while this screen is in front.
        PersonalHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        PersonalHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
