/*
 * Drives the baby profile fragment. It requests kid info, parent info and teacher likes through
 * the shared PersonalHttpHelper, handles the replies in one Handler, and answers questions about
 * each kid from KidInfoModel's infoList by position. Changing an avatar takes two steps: the
 * bitmap is uploaded to Qiniu storage, then the resulting key is sent to the server as the kid's
 * new avatar URL. Lifecycle callbacks bind the handler in onCreate and onResume and unbind it in
 * onPuse, and reqData and addTeacherLike bind it again before sending.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.common.PicturePickHelper;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.ToastHttpRecive;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidInfo;
import com.lanroro.mobile.chinababy.model.KidInfoModel;
import com.lanroro.mobile.chinababy.model.KidProfile;
import com.lanroro.mobile.chinababy.ui.IBabyFragment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BabyPresenter extends BaseActivityPresenter {
    private IBabyFragment fragment;
    private Handler handler;
    PicturePickHelper picturePickHelper;
    private static final String Tag = "BabyPresenter";

    public BabyPresenter(IBabyFragment fragment) {
        this.fragment = fragment;
        picturePickHelper = new PicturePickHelper(fragment.getActivityForView());
        initHandler();
    }


    private void initHandler() {
        // Replies that have a result code carry it as an int in msg.obj, and 0 means success.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PersonalHttpHelper.GET_INFO_SUCCESE) {
                    int sta = (int) msg.obj;
                    // A non-zero code is ignored here: the fragment is not refreshed and nothing
                    // is shown.
                    if (sta == 0) {
                        fragment.updateUi();
                    }
                } else if (msg.what == PersonalHttpHelper.GET_INFO_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                } else if (msg.what == PersonalHttpHelper.UPDATE_PIC_SUCCESE) {
                } else if (msg.what == PersonalHttpHelper.UPDATE_PIC_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                } else if (msg.what == PersonalHttpHelper.TEACHER_LIKE_SUCCESE) {
                    int sta = (int) msg.obj;
                    if (sta == 0) {
                        ToastUtils.show(fragment.getActivityForView(), "点赞成功");
                        fragment.updateUi();
                    } else {
                        // A non-zero code is passed to ToastHttpRecive.toast along with the
                        // activity.
                        ToastHttpRecive.toast(fragment.getActivityForView(), sta);
                    }
                } else if (msg.what == PersonalHttpHelper.TEACHER_LIKE_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                } else if (msg.what == PersonalHttpHelper.UPDATE_KIDPIC_SUCCESE) {
                    int sta = (int) msg.obj;
                    if (sta == 0) {
                        ToastUtils.show(fragment.getActivityForView(), "更新成功");
                    } else {
                        // reqData reloads the kid info before the code is shown.
                        reqData();
                        ToastHttpRecive.toast(fragment.getActivityForView(), sta);
                    }
                } else if (msg.what == PersonalHttpHelper.UPDATE_KIDPIC_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                } else if (msg.what == PersonalHttpHelper.GET_PRENTINFO_SUCCESE) {
                    int sta = (int) msg.obj;
                    // A non-zero result from the parent-info request clears the local account data;
                    // a success notifies the fragment.
                    if (sta != 0) {
                        Account.getInstance().clearLocalData();
                    } else if(fragment!=null) {
                        fragment.getParentInfoSuccess();
                    }
                } else if (msg.what == PersonalHttpHelper.GET_PRENTINFO_ERROE) {
                }
            }
        };
    }


    public void getParentInfo() {
        // Unlike reqData, this does not call bindHandler first; it relies on a handler bound
        // earlier, for example in onCreate or onResume.
        PersonalHttpHelper.getInstance().getParentInfo();

    }

    public boolean isMember(int i) {
        // Only an isMember value of 1 counts; 0 or any other value gives false. teacherIsVerfy
        // applies the same rule to isVerify.
        return KidInfoModel.getInstence().infoList.get(i).kidProfile.isMember == 1;
    }

    public boolean teacherIsVerfy(int i) {
        return KidInfoModel.getInstence().infoList.get(i).teacherProfile.isVerify == 1;
    }

    public void reqData() {
        PersonalHttpHelper.getInstance().bindHandler(handler);
        PersonalHttpHelper.getInstance().getKidsInfo();
    }

    public void addTeacherLike(int position) {
        PersonalHttpHelper.getInstance().bindHandler(handler);
        // The position indexes KidInfoModel's infoList. An out-of-range position throws
        // IndexOutOfBoundsException, as in the other methods that take a position.
        PersonalHttpHelper.getInstance().likeTeacher(KidInfoModel.getInstence().infoList.get(position).teacherProfile.teacherId);
    }

    public void toTaskTab(int index) {
    }

    public void onClickSetting() {
        SkipUtils.toSettingActivity(fragment.getActivityForView());
    }


    public String getUserPic() {
        // Appending an empty string returns the text null when avatar is null, never a null
        // reference; getName does the same.
        return Account.getInstance().avatar + "";
    }

    public String getName() {
        return Account.getInstance().name + "";
    }

    public int getKidNum() {
        return KidInfoModel.getInstence().infoList.size();
    }

    /**
     * The key is built from the parent id and a timestamp with one-second resolution, so two
     * parents' uploads in the same second get two keys.
     */
    public void uploadImageToQiniu(final Bitmap bitmap, final int pisition) {
        Zone z = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(z).build();
        UploadManager uploadManager = new UploadManager(config);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The key is icon_, then the parent id, an underscore, and 14 digits of local time to the
        // second. For example, parent id 42 gives icon_42_ followed by those digits.
        final String key = "icon_" + Account.getInstance().parentId + "_" + sdf.format(new Date());
        // Uploads the PNG bytes with the account's upload token; the trailing null passes no extra
        // upload options.
        uploadManager.put(Bitmap2Bytes(bitmap), key, Account.getInstance().uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.d(Tag, "key=" + key + ",info=" + info + ",res=" + res);
                        // A failed upload stored nothing: the kid data is reloaded so the display goes
                        // back to the server's state.
                        if (!info.isOK()) {
                            reqData();
                            ToastUtils.show(fragment.getActivityForView(), "上传失败");
                            return;
                        }
                        // The stored URL is Config.PIC_BASE_URL followed by the key. It is sent
                        // for the kid at the position captured when the upload began.
                        PersonalHttpHelper.getInstance().updateKidAvatar(Config.PIC_BASE_URL + key,
                                KidInfoModel.getInstence().infoList.get(pisition).kidProfile.kidId);
                    }
                }, null);
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public boolean isBiye(int postion) {
        KidProfile kidProfile = KidInfoModel.getInstence().infoList.get(postion).kidProfile;
        // Returns true only when kidBeauty is at least 2100, taskStage is at least 3, tasksInStage
        // is present and every entry in it is finished. For example, values of 2100 and 3 with two
        // finished tasks give true, but one unfinished task gives false. An empty tasksInStage
        // list also gives true, because the loop never runs.
        if (kidProfile.kidBeauty >= 2100 && kidProfile.taskStage >= 3) {
            if(KidInfoModel.getInstence().infoList.get(postion). tasksInStage!=null){
                for(int i=0;i<KidInfoModel.getInstence().infoList.get(postion). tasksInStage.size();i++){
                    if(!KidInfoModel.getInstence().infoList.get(postion). tasksInStage.get(i).isFinished){
                        return false;
                    }
                }
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    public KidInfo getKidInfo(int position) {
        return KidInfoModel.getInstence().infoList.get(position);
    }

    @Override
    public void onCreate() {
        PersonalHttpHelper.getInstance().bindHandler(handler);
    }


    @Override
    public void onStart() {

    }


    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        PersonalHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        // Binds null in place of this presenter's handler; onResume binds the handler again.
        PersonalHttpHelper.getInstance().bindHandler(null);
    }
}
