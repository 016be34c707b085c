/*
 * Saves the user's display name and, optionally, a new avatar. The constructor asks
 * LoginHttpHelper for an upload token for the logged-in account. uploadImageToQiniu encodes the
 * bitmap as PNG, uploads it to Qiniu and, on success, sends the resulting public URL plus the name
 * to PersonalHttpHelper.updateInfo. updateInfo(name) sends the name with the current avatar
 * unchanged. Replies arrive at the Handler bound to PersonalHttpHelper in onResume and updateInfo
 * and unbound in onPuse. uploadUrl and updateName carry the sent values from request to reply, so
 * Account only changes after the server returns result 0.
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
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.IUserInfoSettingView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UserInfoSettingPresenter extends BaseActivityPresenter {
    private IUserInfoSettingView view;
    /**
     * Handler created with the no-argument constructor, so it runs on the looper of the thread
     * that builds this presenter; PersonalHttpHelper posts its result codes to it.
     */
    private Handler handler;
    private static final String Tag="UserInfoSetting";
    /**
     * uploadUrl and updateName hold what was last sent, so the success branch can copy exactly
     * those values into Account.
     */
    private String uploadUrl;
    private String updateName;

    public UserInfoSettingPresenter(IUserInfoSettingView view) {
        super();
        this.view = view;
        initHandler();
        // Requests the token ahead of any upload, since uploadImageToQiniu reads
        // Account.uploadToken and does not request one itself.
        LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);

    }

    private void initHandler() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == PersonalHttpHelper.GET_INFO_SUCCESE){
                    int result = (int) msg.obj;
                }else if(msg.what==PersonalHttpHelper.GET_INFO_ERROE){
                    ToastUtils.show(view.getActivityForView(),R.string.no_connected);
                }else if(msg.what== PersonalHttpHelper.UPDATE_PIC_SUCCESE){//更新用户信息
                    // Result 0 means the server saved the change; 1001 shows an
                    // authentication-failure toast; any other code shows nothing.
                    int result = (int) msg.obj;
                    if(result==0){
                        Account.getInstance().avatar=uploadUrl;
                        Account.getInstance().name=updateName;
                        ToastUtils.show(view.getActivityForView(),"保存成功！");
                        // An exception thrown while finishing the activity is swallowed, so the
                        // Account update and toast above still stand.
                        try{
                            view.getActivityForView().finish();
                        }catch (Exception e){
                        }
                    }else if(result==1001){
                        ToastUtils.show(view.getActivityForView(),"登录认证失败！");
                    }
                }else if(msg.what==PersonalHttpHelper.UPDATE_PIC_ERROE){
                    ToastUtils.show(view.getActivityForView(),R.string.no_connected);
                }
            }
        };

    }




    public void uploadImageToQiniu(Bitmap bitmap,String name){
        updateName=name;

        // AutoZone lets the Qiniu SDK choose the storage region, so no region is fixed in code.
        Zone zone1=new AutoZone(true,null);

        //使用zone(....)的自动或手动选择机房。
        Configuration config = new Configuration.Builder()
                                                .zone(zone1)
                                            .build();
        UploadManager uploadManager = new UploadManager(config);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        // Key is "icon_" plus the parent id and a second-resolution timestamp, e.g.
        // "icon_3_20240101120000", so two parents' uploads in the same second get two keys.
        String key = "icon_" + Account.getInstance().parentId + "_" + df.format(new Date());
        // Logs only whether a token exists, never its value.
        Log.d(Tag,"uploadToken present: "+(Account.getInstance().uploadToken!=null));
        // Passes the PNG bytes, the generated key, the token and a completion callback; null means
        // no extra upload options.
        uploadManager.put(Bitmap2Bytes(bitmap), key,  Account.getInstance().uploadToken,new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
//          res包含hash、key等信息，具体字段取决于上传策略的设置
                        Log.d(Tag,"key="+key+",info="+info+",res="+res);
                        // A failed upload stored nothing, so no URL of it reaches the server.
                        if(!info.isOK()){
                            ToastUtils.show(view.getActivityForView(),"上传失败");
                            return;
                        }
                        // The public URL is the configured base followed by the key, e.g.
                        // PIC_BASE_URL + "icon_3_20240101120000".
                        uploadUrl=Config.PIC_BASE_URL+key;
                        Log.d(Tag,uploadUrl);
                        if(uploadUrl!=null){
                            // The handler's UPDATE_PIC_SUCCESE branch later stores this same
                            // uploadUrl as the avatar.
                            PersonalHttpHelper.getInstance().updateInfo(uploadUrl,updateName);
                        }
                    }
                }, null);
    }
    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect on the output.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public String getUserName() {
        return Account.getInstance().name;
    }

    public String getUserPhone() {
        return Account.getInstance().phoneNumber;
    }

    public String getUserPic() {
        // A missing avatar is returned as "" so callers need no null check.
        return Account.getInstance().avatar==null?"":Account.getInstance().avatar;
    }


    /**
     * Binds the handler before sending, so the reply to this request reaches it even if onResume
     * has not run since the last pause.
     */
    public void updateInfo(String name){
        PersonalHttpHelper.getInstance().bindHandler(handler);
        // Keeps the existing avatar, so a name-only save leaves the picture as it is when the
        // success branch runs.
        uploadUrl=Account.getInstance().avatar;
        updateName=name;
        PersonalHttpHelper.getInstance().updateInfo(Account.getInstance().avatar,name);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // The binding is restored on resume and cleared on pause, so this handler is only attached
        // while the screen is in front.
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
