/*
 * Starts in-app payments through two SDKs. wechatPay checks that WeChat is installed and supports
 * the API, registers the app id, and sends a PayReq built from the given order fields, returning a
 * status code rather than the payment outcome. aliPay runs the blocking PayTask on a new thread
 * and passes its raw result string back through a Handler. On the Handler's thread it turns the
 * status into a PayEvent posted on the default EventBus, and on success it also marks the shared
 * Account as a member.
 */
package com.lanroro.mobile.chinababy.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.AliPayResult;
import com.lanroro.mobile.chinababy.model.PayEvent;

import org.greenrobot.eventbus.EventBus;

public class PayUtil {

	/**
	 * Return codes of wechatPay; success only means the request was handed to WeChat.
	 */
	public static final int WECHAT_SEND_PAY_SUCCESS = 0;
	public static final int WECHAT_SEND_PAY_FAILED = 1;
	public static final int WECHAT_NOT_INSTALLED_OR_SUPPORTED = 2;
	public static final int WECHAT_REGISTER_FAIL = 3;

	public static int wechatPay(@NonNull Context context, String appId, String nonceStr,
								String packageValue, String partnerId, String prepayId,
								String timeStamp, String sign) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		boolean isWXAppInstalledAndSupported =
				msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();

		if (isWXAppInstalledAndSupported) {
			if (msgApi.registerApp(appId)) {
				PayReq request = new PayReq();

				request.appId = appId;
				request.nonceStr = nonceStr;
				request.packageValue = packageValue;
				request.partnerId = partnerId;
				request.prepayId = prepayId;
				request.timeStamp = timeStamp;
				request.sign = sign;

				if (!msgApi.sendReq(request)) {
					return WECHAT_SEND_PAY_FAILED;
				}
			} else {
				return WECHAT_REGISTER_FAIL;
			}
		} else {
			return WECHAT_NOT_INSTALLED_OR_SUPPORTED;
		}

		return WECHAT_SEND_PAY_SUCCESS;
	}

	public static void aliPay(@NonNull final Activity activity, @NonNull final String payString) {
		// The Handler is created on the calling thread, which therefore needs a Looper, such as
		// the main thread; results are handled there, not on the pay thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {

					AliPayResult payResult = new AliPayResult((String) msg.obj);

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					switch (resultStatus) {
						// Both 9000 and 8000 post PayEvent(0) and update the Account singleton
						// locally; 6004 also posts 0 but leaves the account unchanged.
						case "9000":
							EventBus.getDefault().post(new PayEvent(0));
							// 成功之后手动更新账户状态
							Account.getInstance().setMember(true);
							Account.getInstance().status = 3;
							break;
						case "8000":
							EventBus.getDefault().post(new PayEvent(0));
							// 成功之后手动更新账户状态
							Account.getInstance().setMember(true);
							Account.getInstance().status = 3;
							break;
						case "4000":
							EventBus.getDefault().post(new PayEvent(2));
							break;
						case "6001":
							EventBus.getDefault().post(new PayEvent(1));
							break;
						case "6002":
							EventBus.getDefault().post(new PayEvent(2));
							break;
						case "6004":
							EventBus.getDefault().post(new PayEvent(0));
							break;
						default:
							// 其它值判断为支付失败
							EventBus.getDefault().post(new PayEvent(2));
							break;
					}
				}
			}
		};

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask aliPay = new PayTask(activity);  // 构造PayTask 对象

				String result = aliPay.pay(payString, true);  // 调用支付接口，获取支付结果

				// The message's what stays 0, the only value handleMessage acts on.
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
