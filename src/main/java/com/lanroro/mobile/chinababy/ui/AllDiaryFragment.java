/*
 * Shows every diary entry in a pull-to-refresh list backed by AllDiaryPresenter. Pulling down
 * reloads from the start, and pulling up loads the next page unless the presenter reports the last
 * page. The presenter calls back updateDateSuccese or updateDateError. These redraw the adapter,
 * stop the refresh spinner, toggle the empty placeholder and, on success, switch the pull mode and
 * the "no more" footer. Each row reads its fields from the presenter by position and splits the
 * comma-separated image string into a fixed set of image frames. A scroll listener tracks the
 * visible range and, once scrolling stops, pushes images into CustomCoverView rows found by tag.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.presenter.AllDiaryPresenter;
import com.lanroro.mobile.chinababy.util.DensityUtil;
import com.lanroro.mobile.chinababy.util.UrlUtil;
import com.lanroro.mobile.chinababy.widget.CustomCoverView;

import java.util.ArrayList;
import java.util.List;

public class AllDiaryFragment extends Fragment implements IAllDiaryFragment {
    private static final String Tag = "AllDiaryFragment";
    private View rootView;
    private AllDiaryPresenter presenter;
    private PullToRefreshListView list;
    private AllDiaryAdapter adapter;
    private LayoutInflater mInflater;
    private boolean isInit;
    /**
     * start_index and end_index are the row range recorded by onScroll and filled in when
     * scrolling goes idle.
     */
    private int start_index;
    private int end_index;
    /**
     * Position of the toggled row, or -1 for none; ItemOnClick flips it.
     */
    private int zhankaiPosition = -1;
    private View emptyLayout;
    private View toPublish;
    /**
     * "No more" footer, shown only once the last page is loaded.
     */
    private View mFootView;

    public static AllDiaryFragment newInstance() {
        return new AllDiaryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        presenter = new AllDiaryPresenter(this);
        // Binding here and again when the fragment is unhidden keeps the presenter's results
        // flowing to this fragment after tab switches.
        presenter.bindHadler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_diary, container, false);
        // Inflated without a parent so it can be added and removed as a list footer later.
        mFootView = inflater.inflate(R.layout.no_more_foot, null, false);
        initView();
        // The first load runs only after initView, since the callbacks touch list and emptyLayout.
        presenter.refrashData();
        return rootView;
    }

    private void initView() {
        isInit = false;
        list = (PullToRefreshListView) rootView.findViewById(R.id.list);
        adapter = new AllDiaryAdapter();
        list.setAdapter(adapter);
        // Both pull directions start enabled; updateDateSuccese narrows this to pull-down on the
        // last page.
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
                // On the last page the refresh is ended at once, so the pull-up spinner does not
                // stay on screen.
                if (presenter.isLastPage()) {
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
        // Until the first load returns, the presenter usually reports zero rows, so the empty
        // placeholder starts visible.
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isInit = true;
                switch (scrollState) {
                    case SCROLL_STATE_FLING:

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The loop advances start_index up to end_index, so a second idle with no
                        // scroll between does nothing. E.g. first visible 5 and count 4 give rows
                        // 4 to 8.
                        for (; start_index < end_index; start_index++) {
                            Log.d(Tag, "start_index" + start_index + "end_index=" + end_index);
                            CustomCoverView cover = (CustomCoverView) list.getRefreshableView().findViewWithTag("s" + start_index);
                            // Rows whose cover view is not found by tag are skipped.
                            if (cover != null) {
                                cover.setImgs(presenter.getImages(start_index));
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                start_index = firstVisibleItem;
                // One row above the first visible row is included, except when the first visible
                // row is 0 or 1.
                if (start_index > 1) {
                    start_index = start_index-1;
                }
                end_index = firstVisibleItem + visibleItemCount;

            }
        });
    }

    @Override
    public Activity getActivityForView() {
        return getActivity();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            presenter.bindHadler();
        }
    }

    /**
     * Splits a comma-separated URL string; null gives an empty list, and empty entries are kept
     * and their frames hidden.
     */
    private List<String> getImages(String urls) {
        List<String> images = new ArrayList<>();
        if (urls != null) {
            // String.split keeps inner empty entries but drops trailing ones, so "a,,b" gives
            // three entries and "a,b," gives two.
            String[] splits = urls.split(",");
            if (splits != null) {
                for (int i = 0; i < splits.length; i++) {
                    images.add(splits[i]);

                }
            }
        }
        return images;
    }

    class AllDiaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes straight from the presenter, so notifyDataSetChanged is enough
            // to reflect new data.
            return presenter.getSize();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled; the holder is built once per inflated view and reused through the
            // tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.diary_all_item, null);
                viewHolder.imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.creatTime = (TextView) view.findViewById(R.id.create_time);
                viewHolder.content = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.llImgContainer = (LinearLayout) view.findViewById(R.id.ll_img_container);
                viewHolder.tvAddr = (TextView)view.findViewById(R.id.tv_addr) ;
                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            // Appending "" turns whatever getCreateTime returns into text.
            viewHolder.creatTime.setText(presenter.getCreateTime(i) + "");
            viewHolder.tvName.setText(presenter.getChildName(i));
            updateImages(viewHolder.llImgContainer, getImages(presenter.getImages(i)));

            // A missing or empty avatar gets the default portrait, so a recycled row never keeps a
            // previous user's picture.
            if (presenter.getAvatar(i) != null && !presenter.getAvatar(i).equals("")) {
                ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getAvatar(i), viewHolder.imgAvatar, null);
            } else {
                viewHolder.imgAvatar.setImageResource(R.drawable.portrait);
            }
            viewHolder.content.setText(presenter.getCoentent(i));
            viewHolder.tvAddr.setText(presenter.getAddress(i));

            return view;
        }

        /**
         * Shows one child frame per image and hides the rest, those of empty URLs too; with no
         * images every frame is hidden.
         */
        private void updateImages(LinearLayout layout, List<String> images) {
            if (layout == null || images == null) {
                return;
            }
            FrameLayout fl;
            ImageView img;
            // Each child of the container must be a FrameLayout whose first child is an ImageView.
            // E.g. three frames with ["a","","b"] show frames 0 and 2; ["a"] hides frames 1 and 2.
            for (int i = 0; i < layout.getChildCount(); i++) {
                fl = (FrameLayout) layout.getChildAt(i);
                img = (ImageView) fl.getChildAt(0);
                if (i < images.size()) {
                    fl.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(images.get(i))) {
                        ViewGroup.LayoutParams params=fl.getLayoutParams();
                        // Frame width is the screen width minus 20dp, and the height is derived
                        // from that width and the URL by UrlUtil.
                        int w= DensityUtil.getWidth()-DensityUtil.dp2px(20);
                        params.width=w;
                        params.height= UrlUtil.getImageViewHeight(w, images.get(i));
                        fl.setLayoutParams(params);
                        // The same drawable serves as placeholder and error image, and dontAnimate
                        // avoids a fade when recycled rows reload.
                        Glide.with(img.getContext())
                                .load(images.get(i))

                                .placeholder(R.drawable.loding)
                                .error(R.drawable.loding)
                                .dontAnimate()
                                .into(img);
                    } else {
                        fl.setVisibility(View.GONE);
                    }
                } else {
                    fl.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void updateDateSuccese() {
        if (adapter != null) {
            isInit = false;
            adapter.notifyDataSetChanged();
        }
        if (list != null) {
            list.onRefreshComplete();
        }
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The footer is removed before being added, so it is never attached twice. It is added as
        // not selectable, and pull-up is disabled once no pages remain.
        if (presenter.isLastPage()) {
            list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            list.getRefreshableView().removeFooterView(mFootView);
            list.getRefreshableView().addFooterView(mFootView, null, false);
        } else {
            list.setMode(PullToRefreshBase.Mode.BOTH);
            list.getRefreshableView().removeFooterView(mFootView);
        }
    }

    @Override
    public void updateDateError() {
        if (list != null) {
            list.onRefreshComplete();
        }
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    public class ViewHolder {
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView creatTime;
        public TextView content;
        public LinearLayout llImgContainer;
        public TextView tvAddr;
    }

    private class ItemOnClick implements View.OnClickListener {
        int position;

        @Override
        public void onClick(View view) {
            Log.d(AllDiaryFragment.Tag, "position=" + position);
            // Clicking the open row closes it, and clicking any other row opens that one instead,
            // then the list is redrawn.
            if (position == zhankaiPosition) {
                zhankaiPosition = -1;
            } else {
                zhankaiPosition = position;
            }
            isInit = false;
            adapter.notifyDataSetChanged();
        }

        public void setItem(int item) {
            position = item;
        }
    }
}
