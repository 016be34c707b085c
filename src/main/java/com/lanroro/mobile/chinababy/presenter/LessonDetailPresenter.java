/*
 * Backs a lesson detail screen. It is built around one LessonInfo, picked by index from the shared
 * LessonListInfo list, and also copies that list's tag name and picture id. Getters format this
 * info for display. getLessonDetail asks LessonHttpHelper for fuller detail, and the Handler turns
 * the reply into view callbacks. The Handler is bound in onResume and unbound in onPuse, so this
 * presenter sees replies only while resumed.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.http.LessonHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.LessonInfo;
import com.lanroro.mobile.chinababy.model.LessonListInfo;
import com.lanroro.mobile.chinababy.model.NewLessionDetailModel;
import com.lanroro.mobile.chinababy.model.NewLessonDetailInfo;
import com.lanroro.mobile.chinababy.ui.ILessonDetailView;

public class LessonDetailPresenter extends BaseActivityPresenter {

    private static final String Tag = "LessonDetailPresenter";
    private ILessonDetailView view;
    public LessonInfo info;
    private Handler handler;
    public String tagName;
    public int picId;

    public LessonDetailPresenter(ILessonDetailView vie, int position) {
        this.view = vie;
        // position must be a valid index into the current list; otherwise get() throws.
        info = LessonListInfo.getInstance().getInfoList().get(position);
        // tagName and picId are copied once here, so later changes to LessonListInfo do not reach
        // this presenter.
        tagName = LessonListInfo.getInstance().tagName;
        picId = LessonListInfo.getInstance().picId;
        Log.d(Tag, info.toString());

        initHandler();


    }

    public float getPrice() {
        return info.price;
    }

    public NewLessonDetailInfo getDetalInfo() {
        // Reads the shared NewLessionDetailModel, not the LessonInfo this presenter was built
        // with.
        return NewLessionDetailModel.getInstence().info;
    }

    public void getLessonDetail() {
        try {
            // Any exception thrown while sending the request is caught and dropped, so that path
            // gives the view no callback.
            LessonHttpHelper.getInstance().getLessonDetail(info.lessonId);
        } catch (Exception e) {

        }

    }


    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 103: lesson detail result, 104: network failure
                if (msg.what == LessonHttpHelper.GET_TAG_DETAIL_SUCCSE) {
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        view.updateDateSuccese();
                    } else {
                        view.updateDateError();
                    }
                } else if (msg.what == LessonHttpHelper.GET_TAG_DETAIL_ERROR) {
                    ToastUtils.show(view.getActivityForView(), R.string.no_connected);
                    view.updateDateError();
                }
            }
        };
    }


    public String getVideoUrl() {
        return info.videoUrl;
    }

    public Uri getUri() {
        return Uri.parse(info.videoUrl);
    }

    public String getCover() {
        return info.lessonCover;
    }

    public String getDuration() {
        // Splits videoDuration into minutes and the remainder with no zero padding, so 125 gives
        // "2'" plus "5''", that is "2'5''".
        String miniute = info.videoDuration / 60 + "'";
        String seccond = info.videoDuration % 60 + "''";
        return miniute + seccond;
    }

    public String getTitle() {
        return info.lessonTitle;
    }

    public String getContent() {
        return info.lessonIntro;
    }

    public String getCreateTime() {
        return TimeChangeUtils.getIntence().changeStyle2long(info.lessonCreateTime);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Binds to LessonHttpHelper on resume so detail replies reach this Handler.
        LessonHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        // Binding null on pause stops this Handler from receiving replies.
        LessonHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    public void setRecored() {
        // Marks the lesson as watched in memory and in preferences. The key joins the account
        // phone number, Config.HAVEGUANKAN_BASE and the lesson id, so the flag is kept per account
        // and per lesson.
        info.isRecord = true;
        PreferencesUtils.putBoolean(Global.getInstance().getAppication(), Account.getInstance().phoneNumber+Config.HAVEGUANKAN_BASE+info.lessonId, true);
    }
}
