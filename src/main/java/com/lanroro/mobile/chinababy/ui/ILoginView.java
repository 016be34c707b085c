/*
 * Extends IBaseView with one countDown callback taking no arguments.
 */
package com.lanroro.mobile.chinababy.ui;

public interface ILoginView extends IBaseView{

    void countDown();
}
