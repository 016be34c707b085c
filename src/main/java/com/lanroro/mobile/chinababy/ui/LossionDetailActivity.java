/*
 * Shows one lesson task as a header (class name and creation time) above a pull-to-refresh list of
 * sub-missions, each labelled with its stage. The activity creates a LossionDetailPresenter, binds
 * it and builds the views. It then asks the presenter to load the record whose id comes from the
 * launching intent's "id" extra, or 0 when the extra is absent. The presenter answers through
 * updateDateSuccese or updateDateError. The adapter reads counts and rows straight from the
 * presenter, so the list only changes when notifyDataSetChanged runs after a successful load.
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
import com.lanroro.mobile.chinababy.presenter.LossionDetailPresenter;

/**
 * 授课任务详情页
 */
public class LossionDetailActivity extends BaseActivity implements ILossionDetailView {

    private LossionDetailPresenter presenter;
    private PullToRefreshListView clazzTaskList;
    private CommonTitleBar titleBar;
    private LayoutInflater mInflater;
    private TextView tvClazzName;
    private TextView tvCreateTime;
    private ClazzAdapter adapter;
    private boolean isInit;
    /**
     * Indexed by a sub-mission's type minus one in ClazzAdapter.getView, so the order of these six
     * labels fixes which type gets which label.
     */
    public static final String[] titles = {"课前任务", "课中任务", "教学内容", "间歇任务", "结课任务", "课后任务"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lossion_detail);
        // The presenter must exist before init(), because ListView.setAdapter reads getCount,
        // which calls presenter.getSize().
        presenter = new LossionDetailPresenter(this);
        presenter.bindHadler();
        init();
        addListener();
        //请求数据
        presenter.refrashData(getIntent().getIntExtra("id", 0));


    }


    private void initTitle() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(getIntent().getStringExtra("title"));
        titleBar.setLeftBtn(R.drawable.nav_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 初始化
     */
    private void init() {
        initTitle();
        mInflater = LayoutInflater.from(this);
        clazzTaskList = (PullToRefreshListView) findViewById(R.id.list_clazz_detail);
        // The header is added before setAdapter so the ListView wraps the adapter with header
        // support; building it also fills tvClazzName and tvCreateTime, which updateDateSuccese
        // writes later.
        clazzTaskList.getRefreshableView().addHeaderView(getHeaderView());
        isInit = false;
        adapter = new ClazzAdapter();
        clazzTaskList.setAdapter(adapter);
        // BOTH also enables pulling up, but onPullUpToRefresh is empty, so only pull-down reloads.
        clazzTaskList.setMode(PullToRefreshBase.Mode.BOTH);
        clazzTaskList.setScrollingWhileRefreshingEnabled(true);
        clazzTaskList.setDividerDrawable(null);
        clazzTaskList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the same lesson as onCreate, re-reading the "id" extra each
                // time.
                presenter.refrashData(getIntent().getIntExtra("id", 0));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });


    }


    private void addListener() {

    }


    /**
     * 初始化头部view
     */
    private View getHeaderView() {
        // Inflated with a null parent, so layout params on the header's root in the XML are not
        // resolved against a parent.
        View headerView = mInflater.inflate(R.layout.layout_clazz_detai_header, null);
        tvClazzName = (TextView) headerView.findViewById(R.id.tv_clazz_name);
        tvCreateTime = (TextView) headerView.findViewById(R.id.tv_create_time);
        return headerView;
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    @Override
    public void updateDateSuccese() {
        // Redraws the rows from the presenter's freshly loaded data, then stops the refresh
        // spinner.
        if (adapter != null) {
            isInit = false;
            adapter.notifyDataSetChanged();
        }
        clazzTaskList.setMode(PullToRefreshBase.Mode.BOTH);
        if (clazzTaskList != null) {
            clazzTaskList.onRefreshComplete();
        }
        // The class name comes from the launching intent, not from the loaded data; only the time
        // comes from the presenter's detail info.
        if (tvClazzName != null){
            tvClazzName.setText(getIntent().getStringExtra("className"));
            tvCreateTime.setText(presenter.getLessionDetailInfo().time);
        }

    }

    @Override
    public void updateDateError() {
        if (clazzTaskList != null) {
            clazzTaskList.onRefreshComplete();
        }
    }

    public class ViewHolder {
        public TextView tvClazzTask;
        public TextView tvClazzTitle;
        public TextView  tvClazzContent;
    }

    /**
     * 课程适配器
     */
    class ClazzAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The row count comes from presenter.getSize(), while getView indexes
            // presenter.getSubMissions(); both are read live, so rows show whatever the presenter
            // holds when the list redraws.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
            // findViewById calls; a new row builds a holder and attaches it.
            if (convertView == null){
                ViewHolder viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_clazz_detail, null);
                viewHolder.tvClazzTask = (TextView) convertView.findViewById(R.id.tv_clazz_task);
                viewHolder.tvClazzTitle = (TextView) convertView.findViewById(R.id.tv_clazz_title);
                viewHolder.tvClazzContent = (TextView) convertView.findViewById(R.id.tv_clazz_content);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tvClazzContent.setText(presenter.getSubMissions().get(position).content);
            viewHolder.tvClazzTitle.setText(presenter.getSubMissions().get(position).title);
            try {
                // The type field is 1-based: type 1 maps to titles[0] "课前任务" and type 6 to
                // titles[5]; a type outside 1..6 throws, and the catch clears the label.
                viewHolder.tvClazzTask.setText(LossionDetailActivity.titles[presenter.getSubMissions().get(position).type -1]);
            }catch (Exception e){
                viewHolder.tvClazzTask.setText("");
            }

            return convertView;
        }
    }


}
