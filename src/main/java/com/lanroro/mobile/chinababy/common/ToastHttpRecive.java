/*
 * Turns numeric result codes from server responses into short Chinese toast messages on the given
 * Context. Codes without a case, such as 1004, 1021 or 1024, show nothing.
 */
package com.lanroro.mobile.chinababy.common;

import android.content.Context;

import com.altafen.commonlib.utils.ToastUtils;

public class ToastHttpRecive {

	public static void toast(Context con, int res) {
		switch (res) {
		// Codes 1001 and 1003 produce the same message text.
		case 1001:
			ToastUtils.show(con, "登录认证失败");
			break;
		case 1002:
			ToastUtils.show(con, "id不存在");
			break;
		case 1003:
			ToastUtils.show(con, "登录认证失败");
			break;
		case 1005:
			ToastUtils.show(con, "手机号未注册");
			break;
		case 1006:
			ToastUtils.show(con, "手机号未开通功能");
			break;
		case 1007:
			ToastUtils.show(con, " 验证码不正确");
			break;
		case 1010:
			ToastUtils.show(con, " 日记无配图");
			break;
		case 1011:
			ToastUtils.show(con, " 日记无内容");
			break;
		case 1012:
			ToastUtils.show(con, " 日记内容太长");
			break;
		case 1013:
			ToastUtils.show(con, " 无该操作权限");
			break;
		case 1014:
			ToastUtils.show(con, " 手机号已注册");
			break;
		case 1015:
			ToastUtils.show(con, " 已到达上限");
			break;
		case 1016:
			ToastUtils.show(con, "程序错误");
			break;
		case 1017:
			ToastUtils.show(con, "连续型任务已断签");
			break;
		case 1018:
			ToastUtils.show(con, "任务不是进行中");
			break;
		case 1019:
			ToastUtils.show(con, "今日已点亮过任务");
			break;
		case 1020:
			ToastUtils.show(con,"任务没有失败" );
			break;
		case 1022:
			ToastUtils.show(con,"订单生成失败" );
			break;
		case 1023:
			ToastUtils.show(con,"支付链接生成失败" );
			break;
		// With no break, this case falls into the empty default, so code 1024 shows no toast.
		case 1024:
			ToastUtils.show(con,"今天短信超过上限" );
		default:

		}
	}
}
