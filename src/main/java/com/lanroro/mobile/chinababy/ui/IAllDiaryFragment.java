/*
 * Extends IBaseView with callbacks reporting a data update's success or failure.
 */
package com.lanroro.mobile.chinababy.ui;

public interface IAllDiaryFragment extends IBaseView{

    void updateDateSuccese();
    void updateDateError();

}
