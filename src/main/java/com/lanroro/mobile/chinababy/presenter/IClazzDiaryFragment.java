/*
 * Callbacks the diary presenter fires when a list or delete reply succeeds or fails.
 */
package com.lanroro.mobile.chinababy.presenter;

import com.lanroro.mobile.chinababy.ui.IBaseView;

public interface IClazzDiaryFragment extends IBaseView {
    void updateDateError();
    void updateDateSuccese();
}
