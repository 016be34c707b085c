/*
 * Success and error callbacks; LessonDetailActivity uses success to reveal playback controls.
 */
package com.lanroro.mobile.chinababy.ui;

public interface ILessonDetailView extends IBaseView {

    void updateDateSuccese();
    void updateDateError();

}
