/*
 * Eagerly created singleton holding one public expireTime value.
 */
package com.lanroro.mobile.chinababy.model;

public class SettingModel {
    private static SettingModel instence=new SettingModel();
    public static SettingModel getInstence(){
        return instence;
    }
    public int expireTime;
}
