/*
 * Publishes a diary entry in two stages. First, a bitmap is PNG-encoded and uploaded with the
 * Qiniu SDK under a timestamped key. Then the diary text is posted through PublishHttpHelper
 * together with the picture URL and the current kid id. The constructor requests an upload token
 * through LoginHttpHelper, while the upload reads Account.uploadToken at the moment put is called.
 * The publish reply arrives on a Handler bound to the helper between onResume and onPuse. That
 * Handler hides the loading state and shows either a success dialog or a failure toast.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.altafen.commonlib.utils.ToastUtils;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanroro.mobile.chinababy.MyApplication;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.http.PublishHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.IPublishView;
import com.lanroro.mobile.chinababy.ui.PublishActivity;
import com.lanroro.mobile.chinababy.util.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 发布日记页面显示层逻辑处理
 */
public class PublishViewPresenter extends BaseActivityPresenter{

    private static final String Tag = "PublishViewPresenter";
    private Handler handler;
    private IPublishView fragment;
    /**
     * Set only by a successful upload callback and null until then. The no-argument publishDiary()
     * therefore depends on an upload having finished first.
     */
    private String uploadUrl;
    private String publisContent;



    public PublishViewPresenter(IPublishView fragment) {
        this.fragment = fragment;
        initHandler();
        // Sent from the constructor so the token request is under way before the user picks an
        // image.
        LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
    }
    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == PublishHttpHelper.PUBLISH_DIARY_SUCCSE){
                    int resultCode = (int) msg.obj;
                    if(resultCode == 0){
                        fragment.showLoading(false);
                        // On success, the dialog's click tells the main activity to go to its
                        // diary view when one is registered with Global. It then finishes this
                        // screen either way.
                        DialogUtil.getReleaseSuccessDialog(fragment.getActivityForView(), new DialogUtil.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view, int position) {
                                if(null != Global.getInstance().getMainActivity()){
                                    Global.getInstance().getMainActivity().toMyDiary();
                                }
                                fragment.getActivityForView().finish();
                            }
                        }).show();
                    }else {
                        // For a non-zero code the screen stays open with loading hidden, so the
                        // user can try again.
                        ToastUtils.show(fragment.getActivityForView(), "发布失败");
                        fragment.showLoading(false);
                    }
                }else if(msg.what == PublishHttpHelper.PUBLISH_DIARY_ERROE){
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                    fragment.showLoading(false);
                }
            }
        };
    }

    /**
     * 发布日记
     */
    public void publishDiary(){
        // Uses the fields, so it publishes whatever URL the last successful upload stored.
        PublishHttpHelper.getInstance().publishDiary(uploadUrl,publisContent, String.valueOf(MyApplication.kidid));

    }


    /**
     * 发布日记
     */
    public void publishDiary(String uploadUrl,String publisContent){
        // The parameters shadow the fields, so the stored uploadUrl is ignored here.
        PublishHttpHelper.getInstance().publishDiary(uploadUrl,publisContent, String.valueOf(MyApplication.kidid));

    }

    public void uploadImageToQiniu(Bitmap bitmap, final PublishActivity.OnUploadListener listener){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A new zone, configuration and UploadManager are built on every call; AutoZone lets the
        // SDK resolve the upload region.
        Zone zone = new AutoZone(true,null);
        Configuration config = new Configuration.Builder().zone(zone).build();
        UploadManager uploadManager =  new UploadManager(config);
        // A fresh formatter per call avoids sharing a SimpleDateFormat across threads. Keys
        // collide only if two uploads of the same size start in the same millisecond.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Key format is icon_<yyyyMMddHHmmssSSS>_<w>x<h>, e.g. icon_20240101123000123_640x480.
        String key = "icon_" + sdf.format(new Date()) + "_" + width + "x" + height ;
        Log.d(Tag,"uploadToken" + (Account.getInstance().uploadToken != null ? " present" : " missing"));
        // The final null passes no extra upload options. The completion handler runs later, after
        // this method has returned.
        uploadManager.put(Bitmap2Bytes(bitmap), key, Account.getInstance().uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // A failed upload stored nothing: publishing stops there, so no URL of it is
                // reported or published.
                if(!info.isOK()){
                    ToastUtils.show(fragment.getActivityForView(), "上传失败");
                    fragment.showLoading(false);
                    return;
                }
                // The URL is stored before the listener is told, so a publishDiary() call made
                // from onResult already sees it.
                uploadUrl =  Config.PIC_BASE_URL+key;
                if(listener != null){
                    listener.onResult(Config.PIC_BASE_URL+key);
                }
            }
        },null);
    }


    /**
     * bitmap 转字节数组
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The whole image is encoded into
        // memory before upload.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Binding on resume and clearing on pause keep the publish reply tied to this screen only
        // while it is in front.
        PublishHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        PublishHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
