package com.lanroro.mobile.chinababy.model;

/**
 * 更新首页badge
 */
public class UpdateEvent {
}
