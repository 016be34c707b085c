// Stand-in for the WeChat OpenSDK's BaseReq: the request type IWXAPI.sendReq takes, so the app runs
// without WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
