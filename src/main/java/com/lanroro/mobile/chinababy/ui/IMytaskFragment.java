package com.lanroro.mobile.chinababy.ui;

/**
 * Task page view: results, promotion and graduation prompts, and profile display.
 */
public interface IMytaskFragment extends IBaseView {
    void addBeautySuccese(int elevation);
    void showJinjie(int week,int totalWeek,String giftName,int giftId);
    void showBiye(String permissionStr);
    void updateUi(String name, String header, int babyId, int gardenId, int clazzId, int mobile, String url, int sex);
    void updateKidInfo(String url);
    void updateDateError();

}
