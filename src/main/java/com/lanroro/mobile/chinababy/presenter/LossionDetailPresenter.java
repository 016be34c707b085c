/*
 * Loads one lesson's detail by mission id through PublishHttpHelper and exposes it from the
 * LessionDetailModel singleton. refrashData binds the Handler and sends the request, and the
 * Handler turns the reply into the view's success or error callback. bindHadler rebinds without a
 * request, for when another screen has bound its own handler to the helper since.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.LessionDetailInfo;
import com.lanroro.mobile.chinababy.model.LessionDetailModel;
import com.lanroro.mobile.chinababy.ui.ILossionDetailView;

import java.util.List;

public class LossionDetailPresenter  {
    private static final String Tag = "LossionDetailPresenter";

    private ILossionDetailView mILossionDetailView;
    private Handler handler;

    public LossionDetailPresenter(ILossionDetailView mILossionDetailView) {
        this.mILossionDetailView = mILossionDetailView;
        initHandler();

    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 311: lesson detail result, 312: network failure
                if (msg.what == PublishHttpHelper.REQ_CLAZZ_DETAIL_SUCCSE) {
                    // msg.obj is unboxed to int; code 0 means success and any other code means
                    // error.
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        mILossionDetailView.updateDateSuccese();
                    } else {
                        mILossionDetailView.updateDateError();
                    }
                } else if (msg.what == PublishHttpHelper.REQ_CLAZZ_DETAIL_ERROE) {
                    // A network failure shows a toast and also gives the view the error callback.
                    ToastUtils.show(mILossionDetailView.getActivityForView(), R.string.no_connected);
                    mILossionDetailView.updateDateError();
                }
            }
        };
    }

    public void bindHadler() {
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    public int getSize() {
        int size =0;
        try{
            // Any exception, such as a null info or a null subMissions, is caught and the size
            // stays 0.
            size = LessionDetailModel.getInstence().info.subMissions.size();
        }catch (Exception e)
        {

        }

        return size;
    }

    public List<LessionDetailInfo.TaskBean> getSubMissions()
    {
        // Unlike getSize, there is no guard here: a null info throws NullPointerException, and a
        // null subMissions is returned as null.
        return LessionDetailModel.getInstence().info.subMissions;
    }

    public LessionDetailInfo getLessionDetailInfo() {
        return LessionDetailModel.getInstence().info;
    }

    public void refrashData(int missionId) {
        // The Handler is bound before the request so the reply comes back to this presenter.
        PublishHttpHelper.getInstance().bindHandler(handler);
        PublishHttpHelper.getInstance().getLossionDetailList(missionId);
    }

}
