/*
 * Feeds the class announcement list. It pages announcements from PublishHttpHelper into the
 * AnnounceModel singleton and reads rows back for the fragment's adapter. uploadData, refrashData
 * and bindHadler each bind this presenter's Handler to the shared helper first, so announcement
 * replies land here. Code 0 refreshes the fragment; other codes and error messages report failure,
 * the latter with a no-connection toast. toDetail passes one announcement's content and title to
 * SkipUtils.toWebContentActivity.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.AnnounceInfo;
import com.lanroro.mobile.chinababy.model.AnnounceModel;
import com.lanroro.mobile.chinababy.model.MyDiaryModel;
import com.lanroro.mobile.chinababy.ui.ISchoolDiaryFragment;

/**
 *  班级公告，显示层逻辑处理
 */
public class SchoolDiaryPresenter {
    private static final String Tag = "SchoolDiaryPresenter";
    /**
     * Bound to the constructing thread's Looper, so handleMessage runs there, normally on the UI
     * thread.
     */
    private Handler handler;
    private ISchoolDiaryFragment fragment;

    public SchoolDiaryPresenter(ISchoolDiaryFragment fragment) {
        this.fragment = fragment;
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PublishHttpHelper.REQ_XIAOYUAN_SUCCSE) {
                    // msg.obj must be a boxed Integer. Only 0 counts as success.
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        fragment.updateDateSuccese();
                    } else {
                        fragment.updateDateError();
                    }
                } else if (msg.what == PublishHttpHelper.REQ_XIAOYUAN_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                    fragment.updateDateError();
                }
            }
        };
    }

    public void uploadData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag, "page=" + AnnounceModel.getInstence().pageNo);
        // Requests the page after the stored pageNo: pageNo 2 leads to a request for page 3.
        PublishHttpHelper.getInstance().getAnnounce(AnnounceModel.getInstence().pageNo + 1);
    }

    public void refrashData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag, "page=" + MyDiaryModel.getInstence().pageNo);
        // Asks for page 0 without clearing AnnounceModel first.
        PublishHttpHelper.getInstance().getAnnounce(0);
    }

    //to详情
    public void toDetail(int id) {
        // An index at or past the list size does nothing. For example, id 4 with 4 announcements
        // opens nothing.
        if (id < getSize()) {
            SkipUtils.toWebContentActivity(fragment.getActivityForView(),AnnounceModel.getInstence().announceInfos.get(id).announceContent, AnnounceModel.getInstence().announceInfos.get(id).announceTitle);
        }
    }

    public void bindHadler() {
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    public int getSize() {
        Log.d(Tag, "size" + AnnounceModel.getInstence().announceInfos.size());
        // No null check, so announceInfos must exist before the adapter asks for its size.
        return AnnounceModel.getInstence().announceInfos.size();
    }

    public String getCreateTime(int i) {
        Log.d(Tag, "announceTime" + AnnounceModel.getInstence().announceInfos.get(i).announceTime);
        // Uses changeStyle1, a different time format from the diary list's changeStyle4.
        return TimeChangeUtils.getIntence().changeStyle1(AnnounceModel.getInstence().announceInfos.get(i).announceTime);
    }

    public String getCover(int i) {
        Log.d(Tag, "announcePic" + AnnounceModel.getInstence().announceInfos.get(i).announcePic);
        // A missing picture becomes an empty string for the image loader.
        return AnnounceModel.getInstence().announceInfos.get(i).announcePic == null ? "" :
                AnnounceModel.getInstence().announceInfos.get(i).announcePic;
    }

    public String getCoentent(int i) {
        Log.d(Tag, "announceDesc" + AnnounceModel.getInstence().announceInfos.get(i).announceDesc);
        return AnnounceModel.getInstence().announceInfos.get(i).announceDesc;
    }

    public String getTitle(int i) {
        Log.d(Tag, "announceTitle" + AnnounceModel.getInstence().announceInfos.get(i).announceTitle);
        return AnnounceModel.getInstence().announceInfos.get(i).announceTitle;
    }
    public AnnounceInfo getItem(int i) {
        Log.d(Tag, "i="+i);
        // Returns the stored AnnounceInfo object itself, so changes made through it show up in the
        // shared list.
        return AnnounceModel.getInstence().announceInfos.get(i);
    }

    public boolean isLastPage(){
        return  AnnounceModel.getInstence().lastPage;
    }
}
