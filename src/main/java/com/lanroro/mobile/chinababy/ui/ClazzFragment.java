/*
 * Shows a paged list of class diary entries in a pull-to-refresh list whose rows, count and paging
 * state all come from a ClazzDiaryPresenter built in onCreate. The fragment asks the presenter for
 * data: refrashData on creation and on pull-down, uploadData on pull-up. The presenter answers
 * through updateDateSuccese or updateDateError, which redraw the list, toggle the empty
 * placeholder and end the refresh spinner. Once the presenter reports the last page, pull-up is
 * turned off and a no-more footer is shown. Tapping a row's detail view opens
 * LossionDetailActivity with that entry's id, title and class name.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.presenter.ClazzDiaryPresenter;
import com.lanroro.mobile.chinababy.presenter.IClazzDiaryFragment;

public class ClazzFragment extends Fragment implements IClazzDiaryFragment {
    private static final String Tag = "ClazzFragment";
    private View rootView;
    /**
     * Range of visible rows set by onScroll: start_index is one row before the first visible row
     * when that row is past index 1, and end_index is one past the last visible row.
     */
    private int end_index, start_index;
    private LayoutInflater mInflater;
    private ClazzAdapter adapter;
    public ClazzDiaryPresenter presenter;
    private PullToRefreshListView list;
    private boolean isInit;
    private View mFootView;
    private int zhankaiPosition = -1;
    private View emptyLayout;

    public static ClazzFragment newInstance() {
        return new ClazzFragment();
    }


    /**
     * The presenter is created here, before onCreateView, because onCreateView and the adapter
     * call it straight away.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        presenter = new ClazzDiaryPresenter(this);
        presenter.bindHadler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clazz_diary, container, false);
        // The footer is inflated once and kept, so updateDateSuccese can remove and re-add the
        // same view.
        mFootView = inflater.inflate(R.layout.no_more_foot, null, false);
        initView();
        // The first page is requested only after initView has built the list and adapter that the
        // presenter's callback updates.
        presenter.refrashData();
        return rootView;
    }

    private void initView() {
        isInit = false;
        list = ((PullToRefreshListView) rootView.findViewById(R.id.list_clazz));
        adapter = new ClazzAdapter();
        list.setAdapter(adapter);
        // BOTH allows pull-down to reload and pull-up to load the next page; updateDateSuccese
        // narrows this once the last page is reached.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setScrollingWhileRefreshingEnabled(true);
        list.setDividerDrawable(null);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(Tag, "onPullDownToRefresh");
                presenter.refrashData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(Tag, "onPullUpToRefresh");
                // On the last page no request is made, so the spinner has to be stopped here or it
                // would keep spinning.
                if (presenter.isLastPage()) {
                    list.onRefreshComplete();
                } else {
                    presenter.uploadData();
                }
            }
        });
        emptyLayout = rootView.findViewById(R.id.empty);
        // The placeholder starts in the state the presenter's current size gives, and each
        // callback sets it again.
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isInit = true;
                switch (scrollState) {
                    // In the idle state the loop only logs and advances start_index until it
                    // reaches end_index.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止状态
                        while (start_index < end_index) {
                            Log.d(Tag, "start_index" + start_index + "end_index=" + end_index);
                            start_index++;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Example: firstVisibleItem 5 and visibleItemCount 4 give start_index 4 and end_index
            // 9; a firstVisibleItem of 0 or 1 is kept as it is.
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                start_index = firstVisibleItem;
                if (start_index > 1) {
                    start_index = start_index - 1;
                }
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
    }

    @Override public Activity getActivityForView() {
        return getActivity();
    }

    /**
     * Binds the presenter's handler again each time the fragment becomes visible, in the same way
     * onCreate does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(Tag, "hidden=" + hidden);
        if (!hidden) {
            presenter.bindHadler();
        }
    }

    /**
     * Called by the presenter after a load; the list redraws from whatever the presenter now
     * holds.
     */
    @Override public void updateDateSuccese() {
        if (adapter != null) {
            isInit = false;
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // On the last page the footer is removed and then added, so it appears exactly once
        // however often this runs, and the false flag makes it non-selectable; otherwise it is
        // removed so that pull-up can load more.
        if (presenter.isLastPage()) {
            list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            list.getRefreshableView().removeFooterView(mFootView);
            list.getRefreshableView().addFooterView(mFootView, null, false);
        } else {
            list.setMode(PullToRefreshBase.Mode.BOTH);
            list.getRefreshableView().removeFooterView(mFootView);
        }
        if (list != null) {
            list.onRefreshComplete();
        }
    }

    /**
     * The rows already loaded stay on a failure; this only ends the spinner and matches the
     * placeholder to what the presenter still holds.
     */
    @Override public void updateDateError() {
        if (list != null) {
            list.onRefreshComplete();
        }
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds a row's text views so that getView looks them up once per inflated row instead of on
     * every bind.
     */
    public class ViewHolder {
        public TextView tvCreatTime;
        public TextView tvContent;
        public TextView tvDetail;
        public TextView tvClazzName;
        public TextView tvTitle;
    }

    /**
     * Reads every row from the presenter by position; getItem and getItemId return fixed values,
     * so nothing here depends on them.
     */
    class ClazzAdapter extends BaseAdapter {

        public ClazzAdapter() {
            super();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A newly inflated row gets its holder and its detail click listener once; recycled
            // rows reuse both.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.diary_clazz_item, null);
                viewHolder.tvCreatTime = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
                viewHolder.tvClazzName = (TextView) convertView.findViewById(R.id.tv_clazz_name);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // the row may be recycled, so read the current position from the tag
                        int itemPosition = (Integer) v.getTag();
                        Intent intent = new Intent(getActivity(), LossionDetailActivity.class);
                        intent.putExtra("id", presenter.getTaskId(itemPosition));
                        intent.putExtra("title", presenter.getTaskTitle(itemPosition));
                        intent.putExtra("className", presenter.getClazzName(itemPosition));
                        startActivity(intent);
                    }
                });
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Set on every bind, because a recycled row now shows a different position from the
            // one it was inflated for.
            viewHolder.tvDetail.setTag(position);
            // Adding an empty string turns the value into a CharSequence, so setText shows it as
            // text and never treats it as a resource id.
            viewHolder.tvCreatTime.setText(presenter.getCreateTime(position) + "");
            viewHolder.tvContent.setText(presenter.getCoentent(position));
            viewHolder.tvTitle.setText(presenter.getClazzTitle(position));
            viewHolder.tvClazzName.setText(presenter.getClazzName(position));
            return convertView;
        }

        @Override
        public int getCount() {
            // The row count is the presenter's size, so notifyDataSetChanged shows whatever the
            // presenter holds at that moment.
            return presenter.getSize();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
