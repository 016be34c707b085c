// Stand-in for the Umeng push SDK's IUmengRegisterCallback: the answer to PushAgent.register, so the
// app runs without the vendor's push service.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
