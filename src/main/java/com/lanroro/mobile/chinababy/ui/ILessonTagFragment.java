/*
 * Marker extending IBaseView only; it declares no methods of its own.
 */
package com.lanroro.mobile.chinababy.ui;

public interface ILessonTagFragment extends IBaseView{

}
