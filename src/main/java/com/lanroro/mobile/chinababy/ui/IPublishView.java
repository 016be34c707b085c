/*
 * Extends IBaseView with one callback turning a loading indicator on or off.
 */
package com.lanroro.mobile.chinababy.ui;

public interface IPublishView extends IBaseView {

    void showLoading(boolean show);
}
