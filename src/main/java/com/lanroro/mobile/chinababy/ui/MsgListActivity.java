/*
 * Shows the message center as a paged pull-to-refresh list backed by MsgListPresenter. onCreate
 * creates the presenter, builds the views, starts the first load behind a loading indicator, and
 * registers on the default EventBus, and each later lifecycle callback is forwarded to the
 * presenter. Pull-down calls refrashData, pull-up calls uploadData, and an UpdatePrentInfoEvent
 * also calls refrashData. Results arrive through updateDateSuccese or updateDateError, which
 * switch between the list, the loading view and the empty text and decide whether more pages can
 * be pulled. The shared Account unread count decides which rows show a dot.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.UpdatePrentInfoEvent;
import com.lanroro.mobile.chinababy.presenter.MsgListPresenter;
import com.lanroro.mobile.chinababy.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息中心
 */
public class MsgListActivity extends BaseActivity implements ILessonListView {

    MsgListPresenter presenter;

    private CommonTitleBar titleBar;
    private PullToRefreshListView pullToRefresh;
    private MsgListAdapter adpter;
    private LayoutInflater mInflater;
    private boolean isInit;
    private View mFootView;
    private View emptyLayout;
    private LoadingView mLoadingView;
    private TextView tvEmpty;

    private int start_index;
    private int end_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and given onCreate before setContentView and init(), because
        // init() queries isLastPage and getMsgSize straight away.
        presenter = new MsgListPresenter(this);
        presenter.onCreate();
        setContentView(R.layout.activity_msg_list);
        mInflater = LayoutInflater.from(this);
        findView();
        init();
        EventBus.getDefault().register(this);

    }

    private void findView() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte("消息中心");
        titleBar.setLeftBtn(R.drawable.nav_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
        mLoadingView = (LoadingView) findViewById(R.id.gif_loading);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        emptyLayout = findViewById(R.id.empty_layout);
    }

    private void init(){
        // The footer is inflated once and kept, so it can be removed and re-added; it is shown
        // only while the presenter reports the last page.
        mFootView =  LayoutInflater.from(this).inflate(R.layout.no_more_foot, null, false);
        adpter = new MsgListAdapter();
        pullToRefresh.setAdapter(adpter);
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh.setScrollingWhileRefreshingEnabled(true);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.refrashData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.uploadData();
            }
        });

        // Sets the paging state from whatever the presenter already holds before the first fetch;
        // updateDateSuccese repeats the same check after each load.
        if (presenter.isLastPage()) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            // Removing first stops addFooterView from stacking a second copy when this branch runs
            // again.
            pullToRefresh.getRefreshableView().removeFooterView(mFootView);
            pullToRefresh.getRefreshableView().addFooterView(mFootView);
        } else {
            pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefresh.getRefreshableView().removeFooterView(mFootView);
        }

        if (presenter.getMsgSize() > 0){
            hideEmptyLayout();
        } else {
            showEmpty();
        }

        // The loading view is shown after the request starts; updateDateSuccese or updateDateError
        // later replaces it with the list or the empty text.
        presenter.refrashData();
        showLoading();

    }

    /**
     * The three views share emptyLayout. Loading shows the spinner without text, empty shows the
     * text without the spinner, and hiding emptyLayout reveals the list. Each helper checks only
     * emptyLayout for null.
     */
    private void showLoading(){
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyLayout() {
        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateDateSuccese() {

        // Decides the empty state from the updated message count before the list is redrawn.
        if (presenter.getMsgSize() > 0){
            hideEmptyLayout();
        } else {
            showEmpty();
        }

        if (adpter != null){
            isInit = false;
            adpter.notifyDataSetChanged();
        }
        if (pullToRefresh != null){
            pullToRefresh.onRefreshComplete();
        }

        // On the last page, pull-up is turned off and the "no more" footer is shown; otherwise
        // both directions work and the footer is removed.
        if (presenter.isLastPage()) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            pullToRefresh.getRefreshableView().removeFooterView(mFootView);
            pullToRefresh.getRefreshableView().addFooterView(mFootView);
        } else {
            pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            pullToRefresh.getRefreshableView().removeFooterView(mFootView);
        }
    }

    @Override
    public void updateDateError() {
        if (pullToRefresh != null){
            pullToRefresh.onRefreshComplete();
        }
        // On error the spinner goes; with no messages the empty text shows.
        if (presenter.getMsgSize() > 0){
            hideEmptyLayout();
        } else {
            showEmpty();
        }
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws on return so the unread dots reflect the current Account unread count.
        if (presenter != null){
            presenter.onStart();
            adpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null){
            presenter.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null){
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null){
            presenter.onPuse();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null){
            presenter.onDestroy();
        }
        // Unregisters before super.onDestroy, so an event no longer calls refrashData for this
        // closed screen. It then sets the unread count to zero, so the next time the list is shown
        // no row has a dot.
        EventBus.getDefault().unregister(this);
        Account.getInstance().setUnreadCount(0);
        super.onDestroy();
    }
    public class ViewHolder {

        public TextView tvMsgtitle;
        public TextView tvMsgContent;
        public TextView tvMsgTime;
        public View viewDot;

    }

    /**
     * 消息列表适配器
     */
    class MsgListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 when there is no presenter, so the list shows no rows instead of calling
            // into a null presenter.
            return presenter == null ? 0 : presenter.getMsgSize();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getMsg(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_msg, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvMsgtitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
                viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
                viewHolder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
                viewHolder.viewDot = convertView.findViewById(R.id.view_dot);
                convertView.setTag(viewHolder);
            }
            // Every row, new or recycled, is refilled from the presenter at this position, so a
            // reused view never keeps old text.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tvMsgtitle.setText(presenter.getMsgTitle(position));
            viewHolder.tvMsgTime.setText(presenter.getMsgTime(position));
            viewHolder.tvMsgContent.setText(presenter.getMsgContent(position));
            // Unread messages are taken to be the first rows. With an unread count of 3, positions
            // 0, 1 and 2 show the dot and position 3 onward hides it; a count of 0 hides every
            // dot.
            if (position < Account.getInstance().getUnreadCount() && Account.getInstance().getUnreadCount() != 0){
                viewHolder.viewDot.setVisibility(View.VISIBLE);
            }else {
                viewHolder.viewDot.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    @Subscribe
    public void onUpdatePrentInfoEvent(UpdatePrentInfoEvent event) {
        if (presenter != null){
            presenter.refrashData();//直接刷新数据
        }
    }

}
