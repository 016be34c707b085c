package com.lanroro.mobile.chinababy.model;

/**
 * 更新未读数量
 */
public class UpdateUnreadCountEvent {
}
