/*
 * Hosts four tab fragments in the child fragment manager under R.id.content and switches between
 * them by hiding the others instead of removing them, so a tab's fragment stays alive while
 * another is shown. gotoSubPage is the single switch point: it restyles the four tab labels and
 * underlines, reuses a child found by its tag or creates one, and records it in fgToShow.
 * onCreateView binds the views and always opens tab 0, and onClick maps each label to its index.
 * Only the all-diary tab shows the share icon, plus a share hint until the share icon stores the
 * isSave preference. toMyDiary switches to tab 2 and refreshes that tab's presenter after a delay.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altafen.commonlib.utils.PreferencesUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.widget.ShareHelper;
import com.lanroro.mobile.chinababy.widget.ShareView;

/**
 * Growth diary page with school, class, own and all-diary tabs.
 * Use the {@link GrowthDiaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GrowthDiaryFragment extends Fragment implements IGrowthDiaryFragment, View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Receives onButtonPressed calls; while it is null those calls do nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Tab indices accepted by gotoSubPage: 0 for the schoolTab label, 1 for banjiTab, 2 for myTab
     * and 3 for allTab.
     */
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    /**
     * Child fragment tags; gotoSubPage looks tabs up by these, so an existing child is reused
     * rather than added twice.
     */
    public static final String TAG_INDEX0_FRAGMENT = "gd_index0_fragment";
    public static final String TAG_INDEX1_FRAGMENT = "gd_index1_fragment";
    public static final String TAG_INDEX2_FRAGMENT = "gd_index2_fragment";
    public static final String TAG_INDEX3_FRAGMENT = "gd_index3_fragment";
    private TextView schoolTab;
    private TextView banjiTab;
    private TextView myTab;
    private TextView allTab;
    private View rootView;
    /**
     * One underline per tab; gotoSubPage keeps only the selected tab's line visible.
     */
    private View mLine1,mLine2,mLine3,mLine4;
    /**
     * Tab fragment last chosen by gotoSubPage; the delayed task in toMyDiary reads it later.
     */
    private Fragment fgToShow;
    /**
     * Share hint, visible only on tab 3 and only while the isSave preference is not true.
     */
    private ShareView svShare;

    public GrowthDiaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GrowthDiaryFragment.
     */
    public static GrowthDiaryFragment newInstance(String param1, String param2) {
        // The arguments bundle set here is what onCreate reads, so the values come back whenever
        // the fragment is rebuilt from its arguments.
        GrowthDiaryFragment fragment = new GrowthDiaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here because the share_icon case in onClick calls show() on it.
        shareHelper = new ShareHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_growth_diary, container, false);
        // initView must run before gotoSubPage, which uses the views it binds; each new view
        // therefore starts on the school tab.
        initView();
        gotoSubPage(INDEX_0);
        return rootView;
    }

    /**
     * share_icon is not kept in a field; gotoSubPage looks it up again each time it changes its
     * visibility.
     */
    private void initView() {
        schoolTab = (TextView) rootView.findViewById(R.id.xiaoyuan);
        banjiTab = (TextView) rootView.findViewById(R.id.banji);
        myTab = (TextView) rootView.findViewById(R.id.my);
        svShare = (ShareView) rootView.findViewById(R.id.sv_share);
        allTab = (TextView) rootView.findViewById(R.id.all);
        mLine1 = rootView.findViewById(R.id.line1);
        mLine2 = rootView.findViewById(R.id.line2);
        mLine3 = rootView.findViewById(R.id.line3);
        mLine4 = rootView.findViewById(R.id.line4);
        schoolTab.setOnClickListener(this);
        banjiTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        rootView.findViewById(R.id.share_icon).setOnClickListener(this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xiaoyuan:
                gotoSubPage(INDEX_0);
                break;
            case R.id.banji:
                gotoSubPage(INDEX_1);
                break;
            case R.id.my:
                gotoSubPage(INDEX_2);
                break;
            case R.id.all:
                gotoSubPage(INDEX_3);
                break;
            // Sets isSave to true so later visits to tab 3 keep the hint hidden, and hides the
            // hint right away.
            case R.id.share_icon:
                shareHelper.show();
                PreferencesUtils.putBoolean(getActivity(),"isSave",true);
                svShare.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public Activity getActivityForView() {
        return getActivity();
    }

    /**
     * Built in onCreate.
     */
    ShareHelper shareHelper;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Tab switch. The selected label gets 0xffffffff and the other three get 0xffffd9d9. Any index
     * outside 0–3 leaves fgToShow null, so no view or fragment changes.
     */
    public void gotoSubPage(int index) {
        FragmentManager fm = getChildFragmentManager();
        fgToShow = null;
        String tag = null;
        // Lookups return the children added earlier under these tags, or null for tabs not yet
        // created.
        Fragment fgIndex0 = fm.findFragmentByTag(TAG_INDEX0_FRAGMENT);
        Fragment fgIndex1 = fm.findFragmentByTag(TAG_INDEX1_FRAGMENT);
        Fragment fgIndex2 = fm.findFragmentByTag(TAG_INDEX2_FRAGMENT);
        Fragment fgIndex3 = fm.findFragmentByTag(TAG_INDEX3_FRAGMENT);
        if (index == INDEX_0) {
            schoolTab.setTextColor(0xffffffff);
            banjiTab.setTextColor(0xffffd9d9);
            myTab.setTextColor(0xffffd9d9);
            allTab.setTextColor(0xffffd9d9);
            rootView.findViewById(R.id.share_icon).setVisibility(View.INVISIBLE);
            svShare.setVisibility(View.INVISIBLE);

            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
            mLine3.setVisibility(View.INVISIBLE);
            mLine4.setVisibility(View.INVISIBLE);
            // Reuses the existing school fragment or creates one with empty arguments; the other
            // branches do the same for their tab classes.
            fgToShow = fgIndex0 == null ? SchoolDiaryFragment.newInstance("", "") : fgIndex0;
            tag = TAG_INDEX0_FRAGMENT;

        } else if (index == INDEX_1) {
            schoolTab.setTextColor(0xffffd9d9);
            myTab.setTextColor(0xffffd9d9);
            banjiTab.setTextColor(0xffffffff);
            allTab.setTextColor(0xffffd9d9);
            mLine1.setVisibility(View.INVISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mLine3.setVisibility(View.INVISIBLE);
            mLine4.setVisibility(View.INVISIBLE);
            svShare.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.share_icon).setVisibility(View.INVISIBLE);
            fgToShow = fgIndex1 == null ? ClazzFragment.newInstance() : fgIndex1;
            tag = TAG_INDEX1_FRAGMENT;
        } else if (index == INDEX_2) {
            schoolTab.setTextColor(0xffffd9d9);
            banjiTab.setTextColor(0xffffd9d9);
            myTab.setTextColor(0xffffffff);
            allTab.setTextColor(0xffffd9d9);

            mLine1.setVisibility(View.INVISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
            mLine3.setVisibility(View.VISIBLE);
            mLine4.setVisibility(View.INVISIBLE);
            svShare.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.share_icon).setVisibility(View.INVISIBLE);
            fgToShow = fgIndex2 == null ? MyDiaryFragment.newInstance() : fgIndex2;
            tag = TAG_INDEX2_FRAGMENT;
        } else if (index == INDEX_3) {
            schoolTab.setTextColor(0xffffd9d9);
            banjiTab.setTextColor(0xffffd9d9);
            myTab.setTextColor(0xffffd9d9);
            allTab.setTextColor(0xffffffff);

            mLine1.setVisibility(View.INVISIBLE);
            mLine2.setVisibility(View.INVISIBLE);
            mLine3.setVisibility(View.INVISIBLE);
            mLine4.setVisibility(View.VISIBLE);
            // show the share hint until the share icon has been used once
            if (!PreferencesUtils.getBoolean(getActivity(),"isSave")) {
                svShare.setVisibility(View.VISIBLE);
                svShare.doShare();

            }else {
                svShare.setVisibility(View.INVISIBLE);
            }
            rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
            fgToShow = fgIndex3 == null ? AllDiaryFragment.newInstance() : fgIndex3;
            tag = TAG_INDEX3_FRAGMENT;
        }
        // Every other tab that already exists is hidden in the same transaction that reveals the
        // chosen one.
        if (fgToShow != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (fgToShow != fgIndex0 && fgIndex0 != null)
                ft.hide(fgIndex0);
            if (fgToShow != fgIndex1 && fgIndex1 != null)
                ft.hide(fgIndex1);
            if (fgToShow != fgIndex2 && fgIndex2 != null)
                ft.hide(fgIndex2);
            if (fgToShow != fgIndex3 && fgIndex3 != null)
                ft.hide(fgIndex3);
            // A detached tab is attached, a new one is added under its tag, and a hidden one is
            // shown. A tab that is already visible gets none of these, so the transaction only
            // hides the others.
            if (fgToShow.isDetached()) {
                ft.attach(fgToShow);
            } else if (!fgToShow.isAdded()) {
                ft.add(R.id.content, fgToShow, tag);
            } else if (fgToShow.isHidden()) {
                ft.show(fgToShow);
            }
            // No addToBackStack call is made, so the returned id is negative and pending
            // transactions run at once. The child is then added before this returns, and the next
            // findFragmentByTag finds it.
            final int result = ft.commitAllowingStateLoss();
            if (result < 0) {
                getChildFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Opens tab 2, then asks the current tab's presenter to reload 300 ms later on this thread's
     * looper.
     */
    public void toMyDiary(){
        gotoSubPage(INDEX_2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // fgToShow is read when the task runs. If the user picked another tab within 300
                // ms, the class tab is refreshed instead, and the school and all tabs get no
                // refresh.
                if (fgToShow instanceof MyDiaryFragment){
                    ((MyDiaryFragment) fgToShow).presenter.refrashData();
                }else if (fgToShow instanceof ClazzFragment){
                    ((ClazzFragment) fgToShow).presenter.refrashData();
                }
            }
        },300);
    }

}
