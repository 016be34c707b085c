/*
 * View callbacks fed plain values: a beauty count, a stage with duration and kid name, full
 * profile fields for updateUi, a kid name, and an error signal.
 */
package com.lanroro.mobile.chinababy.ui;

public interface IMytaskFragment extends IBaseView {
    void addBeautySuccese(int beautyNum);
    void showJinjie(int stage,int duration,String kidName,int beautyNum);
    void showBiye(String kidName);
    void updateUi(String kidAvatar, String name, int age, int beautyNum, int lastLightnum, int taskLightRemain, String school, int gender);
    void updateKidInfo(String kidName);
    void updateDateError();

}
