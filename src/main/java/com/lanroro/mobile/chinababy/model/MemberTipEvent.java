package com.lanroro.mobile.chinababy.model;

/**
 * 通知会员过期广播
 */
public class MemberTipEvent {
}
