/*
 * Runs a paged lesson list for the tag chosen earlier. The data lives in the LessonListInfo
 * singleton: tagId, tagName, mPage and the info list. Requests go through LessonHttpHelper, and
 * the Handler maps replies to view callbacks. Paging asks for mPage.pageNo + 1, and a refresh
 * resets the model and asks for page 0. gotoDetail passes a list position, which
 * LessonDetailPresenter uses to pick the same entry from this shared list.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.http.LessonHttpHelper;
import com.lanroro.mobile.chinababy.model.LessonInfo;
import com.lanroro.mobile.chinababy.model.LessonListInfo;
import com.lanroro.mobile.chinababy.ui.ILessonListView;

public class LessonListPresenter extends BaseActivityPresenter {
    private static final String Tag = "LessonListPresenter";
    private ILessonListView view;
    private Handler handler;


    public LessonListPresenter(ILessonListView vie) {
        this.view = vie;
        initHandler();
    }

    public int getSize() {
        // A null list counts as empty.
        return LessonListInfo.getInstance().getInfoList() == null ?
                0 : LessonListInfo.getInstance().getInfoList().size();
    }

    public LessonInfo getInfo(int position) {
        // Returns null when the list is null or position is at or past its size, instead of
        // throwing.
        return LessonListInfo.getInstance().getInfoList() != null && LessonListInfo.getInstance().getInfoList().size() > position ?
                LessonListInfo.getInstance().getInfoList().get(position) : null;
    }

    public boolean isLastPage() {
        // mPage must be non-null here, or this throws.
        return LessonListInfo.getInstance().mPage.lastPage;
    }

    public void uploadData() {

        Log.d(Tag,"page="+ LessonListInfo.getInstance().mPage);
        // Requests the page after mPage.pageNo, so pageNo 2 asks for page 3.
        LessonHttpHelper.getInstance().reqList(LessonListInfo.getInstance().tagId,
                LessonListInfo.getInstance().mPage.pageNo + 1);
    }


    public void refrashData() {
        // The model is reset before page 0 of the current tagId is requested.
        LessonListInfo.getInstance().resetData();
        LessonHttpHelper.getInstance().reqList(LessonListInfo.getInstance().tagId,0);
    }

    public String getTagName()
    {
        return LessonListInfo.getInstance().tagName;
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 101: lesson list result, 102: network failure
                if (msg.what == LessonHttpHelper.GET_TAGLIST_SUCCSE) {
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        view.updateDateSuccese();
                    } else {
                        view.updateDateError();
                    }
                } else if (msg.what == LessonHttpHelper.GET_TAGLIST_ERROE) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                    view.updateDateError();
                }
            }
        };
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Binding on resume and unbinding on pause means only the visible list screen receives
        // list replies.
        LessonHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        LessonHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    public void gotoDetail(int position) {

        // Only the index is passed, so the detail screen must read the same LessonListInfo list
        // unchanged or it will show a different entry.
        SkipUtils.toLessonDetailActivity(view.getActivityForView(),position);
    }
}
