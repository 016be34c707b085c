/*
 * Connects a diary list fragment to the shared PublishHttpHelper and AllDiaryModel. Refresh and
 * load-more requests go out through the helper, and result messages come back to a Handler that
 * tells the fragment whether they succeeded. The row getters read entries straight from the
 * model's allDiaryList. Each request method binds the handler to the helper before sending.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.AllDiaryModel;
import com.lanroro.mobile.chinababy.ui.IAllDiaryFragment;
import com.lanroro.mobile.chinababy.widget.ShareHelper;

public class AllDiaryPresenter {
    private IAllDiaryFragment fragment;
    private Handler handler;
    private static final String Tag="AllDiaryPresenter";

    public AllDiaryPresenter(IAllDiaryFragment fragment) {
        this.fragment = fragment;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler uses the Looper of the thread that runs the constructor, so the
        // presenter must be built on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PublishHttpHelper.REQ_ALL_SUCCSE) {
                    // A success message carries an int result code. Only 0 counts as success, and
                    // any other code reports an error to the fragment.
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        fragment.updateDateSuccese();
                    } else {
                        fragment.updateDateError();
                    }
                } else if (msg.what == PublishHttpHelper.REQ_ALL_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                    fragment.updateDateError();
                }
            }
        };
    }

    public void uploadData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+AllDiaryModel.getInstence().pageNo);
        // Asks for the page after the model's current pageNo; for example, page 3 when pageNo is
        // 2.
        PublishHttpHelper.getInstance().getAllList(AllDiaryModel.getInstence().pageNo + 1);
    }

    public void refrashData() {
        PublishHttpHelper.getInstance().bindHandler(handler);
        Log.d(Tag,"page="+AllDiaryModel.getInstence().pageNo);
        // Requests page 0 whatever the stored pageNo is.
        PublishHttpHelper.getInstance().getAllList(0);
    }

    public void bindHadler() {
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    public int getSize() {
        return AllDiaryModel.getInstence().allDiaryList.size();
    }

    /**
     * Each getter that takes a position throws IndexOutOfBoundsException when the position is
     * outside allDiaryList.
     */
    public String getCreateTime(int position) {
        return TimeChangeUtils.getIntence().changeStyle2(AllDiaryModel.getInstence().allDiaryList.get(position).publishTime);
    }

    public String getCover(int position) {
        // A null picture becomes an empty string, so callers never get null; getImages and
        // getAvatar do the same.
        return AllDiaryModel.getInstence().allDiaryList.get(position).diaryPic == null ? "" : AllDiaryModel.getInstence().allDiaryList.get(position).diaryPic;
    }

    public String getImages(int position) {
        return AllDiaryModel.getInstence().allDiaryList.get(position).images == null ? "" : AllDiaryModel.getInstence().allDiaryList.get(position).images;
    }

    public String getAvatar(int position) {
        return AllDiaryModel.getInstence().allDiaryList.get(position).publisherAvatar == null ? "" : AllDiaryModel.getInstence().allDiaryList.get(position).publisherAvatar;
    }

    public String getChildName(int position) {
        return AllDiaryModel.getInstence().allDiaryList.get(position).publisherName;
    }

    public String getAddress(int position) {
        // String concatenation shows a null area or school name as the text null.
        return AllDiaryModel.getInstence().allDiaryList.get(position).areaName + " / " + AllDiaryModel.getInstence().allDiaryList.get(position).schoolName;
    }

    public String getCoentent(int position) {
        return AllDiaryModel.getInstence().allDiaryList.get(position).diaryContent;
    }

    public void share(int position) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivityForView());
        shareHelper.show();

    }

    public boolean isLastPage(){
        return AllDiaryModel.getInstence().lastPage;
    }
}
