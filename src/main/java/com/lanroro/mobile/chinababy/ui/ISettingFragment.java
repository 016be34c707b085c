/*
 * Extends IBaseView with a single updateUi callback taking no arguments.
 */
package com.lanroro.mobile.chinababy.ui;

public interface ISettingFragment extends IBaseView{
    void updateUi();
}
