/*
 * Adds nothing to IBaseView; GrowthDiaryFragment answers it with getActivity().
 */
package com.lanroro.mobile.chinababy.ui;

public interface IGrowthDiaryFragment extends IBaseView{

}
