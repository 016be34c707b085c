/*
 * Extends IBaseView with a UI refresh, an error and parent-info callbacks.
 */
package com.lanroro.mobile.chinababy.ui;

public interface IBabyFragment extends IBaseView{
    void updateUi();
    void updateDataError();
    void getParentInfoSuccess();
}
