/*
 * Shows the school diary entries held by SchoolDiaryPresenter in a pull-to-refresh list, and the
 * presenter reports the end of each load through updateDateSuccese or updateDateError. The adapter
 * reads every row straight from the presenter, so new data only appears after
 * notifyDataSetChanged. Pulling down asks the presenter to refresh. Pulling up asks for the next
 * page unless the presenter reports the last page. Covers load in getView until the user scrolls;
 * after that, the scroll listener loads them when scrolling stops, finding each cover ImageView by
 * its "s"+position tag.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.presenter.SchoolDiaryPresenter;

/**
 * 校园日记Fragment
 *
 */
public class SchoolDiaryFragment extends Fragment implements ISchoolDiaryFragment {

    private static final String Tag = "SchoolDiaryFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private SchoolDiaryPresenter presenter;
    private View rootView;
    private PullToRefreshListView list;
    private SchoolDiaryAdapter adapter;
    private LayoutInflater mInflater;
    private View emptyLayout;
    private View toPublish;
    private View mFootView;
    /**
     * The rows whose covers load when scrolling stops: start_index is included and end_index is
     * not. onScroll sets both, and the idle loop advances start_index.
     */
    private int start_index;
    private int end_index;
    /**
     * False after initView and before each redraw with data; true once any scroll state change
     * arrives.
     */
    private boolean isInit;

    /**
     * Puts both strings in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back.
     */
    public static SchoolDiaryFragment newInstance(String param1, String param2) {
        SchoolDiaryFragment fragment = new SchoolDiaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SchoolDiaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Kept for the adapter's getView, which inflates rows outside onCreateView.
        mInflater = LayoutInflater.from(getActivity());
        // The presenter must exist here because onCreateView calls refrashData on it straight
        // away.
        presenter = new SchoolDiaryPresenter(this);
        presenter.bindHadler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_school_diary, container, false);
        // The footer for the last page, inflated without a parent so that updateDateSuccese can
        // add and remove it.
        mFootView = inflater.inflate(R.layout.no_more_foot, null, false);
        initView();
        // Starts the first load; the result comes back through updateDateSuccese or
        // updateDateError.
        presenter.refrashData();
        return rootView;
    }

    private void initView() {
        isInit = false;
        list = (PullToRefreshListView) rootView.findViewById(R.id.list);
        adapter = new SchoolDiaryAdapter();
        list.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up paging; updateDateSuccese narrows it to
        // pull-down only on the last page.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setScrollingWhileRefreshingEnabled(true);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(Tag, "onPullDownToRefresh");
                presenter.refrashData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(Tag, "onPullUpToRefresh");
                if (presenter.isLastPage()) {
                    // There is nothing more to fetch, so only the pull-up indicator is closed.
                    list.onRefreshComplete();
                } else {
                    presenter.uploadData();
                }
            }
        });
        emptyLayout = rootView.findViewById(R.id.empty);
        toPublish = emptyLayout.findViewById(R.id.text2);
        toPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipUtils.toPublishActivity(getActivityForView());
            }
        });
        // When the presenter holds no rows, the empty layout shows, and its text2 view leads to
        // the publish screen.
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Once set, getView shows the placeholder instead of loading covers, leaving image
                // loading to the idle case below; updateDateSuccese clears it before redrawing.
                isInit = true;
                switch (scrollState) {

                    case SCROLL_STATE_IDLE:
                        // Loads covers for positions start_index to end_index - 1. The loop
                        // advances start_index itself, so a second idle state with no scroll in
                        // between loads nothing. When no row in view has the tag, findViewWithTag
                        // returns null and the position is skipped.
                        while (start_index < end_index) {
                            Log.d(Tag, "start_index" + start_index + "end_index=" + end_index);
                            ImageView cover = (ImageView) list.getRefreshableView().findViewWithTag("s" + start_index);
                            if (cover != null) {
                                ImageLoadHelper.getInstance().loadBitmap(presenter.getCover(start_index), cover, null);
                            }

                            start_index++;
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaches one row above the first visible item when that item is above 1. Example:
                // firstVisibleItem 5 with 4 visible rows gives start 4 and end 9, so covers 4 to 8
                // load on idle. A first item of 0 or 1 is left unchanged.
                start_index = firstVisibleItem;
                if (start_index > 1) {
                    start_index = start_index - 1;
                }
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public Activity getActivityForView() {
        return getActivity();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(Tag, "hidden=" + hidden);
        if (!hidden) {
            // Rebinds the presenter's handler each time the fragment is shown again, as onCreate
            // does.
            presenter.bindHadler();
        }
    }

    @Override
    public void updateDateSuccese() {
        Log.d(Tag, "updateDateSuccese");
        if (list != null) {
            list.onRefreshComplete();
        }
        if (adapter != null && adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
            Log.d(Tag, "notifyDataSetChanged");
            // Clearing isInit before the redraw lets getView fetch covers for the rows it
            // rebuilds.
            isInit = false;
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // An emptied list is announced too, or the list keeps the old rows.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // On the last page, pull-up is turned off and the footer is shown. Removing the footer
        // first stops it being added twice when several loads end on the last page. Otherwise the
        // footer is removed so paging can go on.
        if (presenter.isLastPage()) {
            list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            list.getRefreshableView().removeFooterView(mFootView);
            list.getRefreshableView().addFooterView(mFootView,null,false);
        }else{
            list.setMode(PullToRefreshBase.Mode.BOTH);
            list.getRefreshableView().removeFooterView(mFootView);
        }

    }

    @Override
    public void updateDateError() {
        Log.d(Tag, "updateDateError");
        if (list != null) {
            list.onRefreshComplete();
        }
        // The rows are left as they were; only the empty layout follows the current count.
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener per row view. The clicked position comes from the tag that getView sets on
     * toDetail, not from the position field.
     */
    private class ItemOnClick implements View.OnClickListener {
        int position;

        @Override
        public void onClick(View view) {
            Log.d(Tag, "position=" + view.getTag());
            presenter.toDetail((Integer) view.getTag());
        }

        public void setItem(int item) {
            position = item;
        }
    }


    class SchoolDiaryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presenter.getSize();
        }

        @Override
        public Object getItem(int i) {
            return presenter.getItem(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A row is inflated and wired only when no recycled view is passed in. The holder and
            // the click listener stay with that view, so everything that depends on position is
            // set below on every call.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.diary_school_item, null);

                viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.toDetail = convertView.findViewById(R.id.layout);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.lanroro_pic = convertView.findViewById(R.id.lanroro_pic);

                convertView.setTag(viewHolder);

                ItemOnClick itemOnClick = new ItemOnClick();
                viewHolder.toDetail.setOnClickListener(itemOnClick);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            // Set again on each bind, because a recycled row keeps its listener but now stands for
            // a different position.
            viewHolder.toDetail.setTag(i);
            viewHolder.time.setText(presenter.getCreateTime(i) + "");
            // 异步加载图片
            viewHolder.cover.setTag("s" + i);
            // A null cover, or any scroll since the last redraw with data, shows the loading
            // drawable; the scroll listener's idle case then finds this view by its "s"+i tag.
            if (presenter.getCover(i) != null &&!isInit) {
                ImageLoadHelper.getInstance().loadBitmap(presenter.getCover(i), viewHolder.cover, null);
            } else {
                viewHolder.cover.setImageResource(R.drawable.loding);
            }
            viewHolder.content.setText(presenter.getCoentent(i) + "");
            viewHolder.title.setText(presenter.getTitle(i) + "");

            // Only the first row shows lanroro_pic. The else branch hides it on recycled views
            // that were row 0 before.
            if (i == 0){
                viewHolder.lanroro_pic.setVisibility(View.VISIBLE);
            }else {
                viewHolder.lanroro_pic.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }


    /**
     * Holds the child views of one row, stored as the row view's tag so getView skips findViewById
     * on reuse.
     */
    public class ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView content;
        public TextView time;
        public View toDetail;
        public View lanroro_pic;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
