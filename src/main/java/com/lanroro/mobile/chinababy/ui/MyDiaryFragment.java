/*
 * Shows the user's diary entries in a pull-to-refresh list, reading every row's data from
 * MyDiaryPresenter by position. onCreate creates the presenter and binds its handler, and
 * onCreateView inflates the layout, wires the list and asks for the first page. Pulling down calls
 * refrashData, and pulling up calls uploadData unless the presenter reports the last page. The
 * presenter answers through updateDateSuccese or updateDateError, which redraw the rows, switch
 * the empty layout, set the pull mode and footer, and end the refresh animation. Deleting a row
 * opens a dialog whose confirm button calls presenter.delete with that row's position.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.app.Dialog;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.presenter.MyDiaryPresenter;
import com.lanroro.mobile.chinababy.util.DensityUtil;
import com.lanroro.mobile.chinababy.util.DialogUtil;
import com.lanroro.mobile.chinababy.util.UrlUtil;
import com.lanroro.mobile.chinababy.widget.CustomCoverView;

import java.util.ArrayList;
import java.util.List;

public class MyDiaryFragment extends Fragment implements IMyDiaryFragment {

    private static final String Tag = "MyDiaryFragment";
    private View rootView;
    private PullToRefreshListView list;
    private MyDiaryAdapter adapter;

    private View emptyLayout, toPublish;



    private View mFootView;
    public MyDiaryPresenter presenter;
    private LayoutInflater mInflater;

    private int zhankaiPosition = -1;

    public static MyDiaryFragment newInstance() {
        return new MyDiaryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters inflate rows through this inflater, so it is created here, before
        // onCreateView and any getView call.
        mInflater = LayoutInflater.from(getActivity());
        presenter = new MyDiaryPresenter(this);
        // bindHadler is called again from onHiddenChanged each time the fragment is shown.
        presenter.bindHadler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_diary, container, false);
        mFootView = inflater.inflate(R.layout.no_more_foot, null, false);
        initView();
        // Each new view requests the first page, and the result arrives through updateDateSuccese
        // or updateDateError.
        presenter.refrashData();
        return rootView;
    }

    private void initView() {

        isInit = false;
        list = (PullToRefreshListView) rootView.findViewById(R.id.list);

        adapter = new MyDiaryAdapter();
        list.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging; updateDateSuccese narrows this to
        // pull-down only once the last page is loaded.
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
                // No load is started on the last page, so the refresh animation is ended here;
                // otherwise no presenter callback would stop it.
                if (presenter.isLastPage()) {
                    list.onRefreshComplete();
                    return;
                }
                presenter.uploadData();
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
        // Before the first load, the count comes straight from presenter.getSize(), so with no
        // entries yet the empty layout is shown.
        if (adapter.getCount() > 0)
            emptyLayout.setVisibility(View.INVISIBLE);
        else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // onScroll stores the visible range in start_index and end_index, and the idle branch
        // reads it to set covers only after scrolling stops.
        list.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isInit = true;
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 为可见的条目加载封面图片
                        while (start_index < end_index) {
                            Log.d(Tag, "start_index" + start_index + "end_index=" + end_index);
                            // Covers are found by the tag "s" plus the position, and positions
                            // with no such view are skipped. The loop moves start_index up to
                            // end_index, so a second idle event without scrolling in between does
                            // nothing.
                            CustomCoverView cover = (CustomCoverView) list.getRefreshableView().findViewWithTag("s" + start_index);
                            if (cover != null) {
                                cover.setImgs(presenter.getImages(start_index));
                            }
                            start_index++;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 5 and visibleItemCount 4 give start 4 and end 9,
                // which takes in one row above the first visible one; at 0 or 1 the start is left
                // unchanged.
                start_index = firstVisibleItem;
                if (start_index > 1)
                    start_index = start_index - 1;

                end_index = firstVisibleItem + visibleItemCount;
            }
        });
    }

    private boolean isInit;
    /**
     * start_index and end_index form a half-open range of list positions, written by onScroll and
     * used up by the idle loop.
     */
    private int start_index;
    private int end_index;


    @Override
    public Activity getActivityForView() {
        return getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(Tag, "hidden=" + hidden);
        if (!hidden) {
            presenter.bindHadler();
        }
    }


    /**
     * Splits a comma-separated URL string into a list. Null gives an empty list, and an empty
     * string gives one empty entry, whose frame updateImages hides.
     */
    private List<String> getImages(String urls) {

        List<String> images = new ArrayList<>();
        if (urls != null) {
            String[] splits = urls.split(",");
            if (splits != null) {
                for (int i = 0; i < splits.length; i++) {
                    images.add(splits[i]);
                }
            }
        }
        return images;
    }

    /**
     * The adapter holds no data of its own, and every method reads the presenter, so
     * notifyDataSetChanged must follow any change there.
     */
    class MyDiaryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presenter.getSize();
        }

        @Override
        public Object getItem(int i) {
            // Rows are addressed only by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // A constant id means the list has no stable ids.
            return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder viewHolder;
            // The row views are looked up once per inflated row and kept in its tag, and recycled
            // rows reuse them.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.diary_my_item, null);
                viewHolder.creatTime = (TextView) view.findViewById(R.id.create_time);
                viewHolder.llImgContainer = (LinearLayout) view.findViewById(R.id.ll_img_container);
                viewHolder.content = (TextView) view.findViewById(R.id.tv_content);
                viewHolder.fenge = view.findViewById(R.id.fenge);
                viewHolder.delete = (View) view.findViewById(R.id.delete);
                viewHolder.tvAddr = (TextView) view.findViewById(R.id.tv_addr);

                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();

            /**
             * 创建时间
             */
            viewHolder.creatTime.setText("" + presenter.getCreateTime(position));

            // A fresh listener is set on every bind, so the captured position matches the entry a
            // recycled row now shows.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /**
                     * 删除
                     */
                    DialogUtil.getDelJournalDialog(parent.getContext(), new DialogUtil.OnClickListener() {
                        @Override
                        public void
                        onClick(Dialog dialog, View view, int which) {
                            // Button index 0 only dismisses the dialog, and any other index
                            // deletes the entry at this row's position.
                            if (which == 0) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } else {
                                presenter.delete(position);
                            }
                        }
                    }).show();
                }
            });

            viewHolder.content.setText(presenter.getCoentent(position));

            viewHolder.tvAddr.setText(presenter.getAddress(position));
            // With no URLs every image frame is hidden, also on a recycled row.
            updateImages(viewHolder.llImgContainer, getImages(presenter.getImages(position)));
            return view;
        }

        private void updateImages(LinearLayout layout, List<String> images) {

            // A null container or list leaves the row's frames as they were.
            if (layout == null || images == null) return;
            // The number of image frames is fixed by the layout. Images beyond that count are not
            // shown, and unused frames and those of empty URLs are hidden.
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Each child of the container must be a FrameLayout whose first child is an
                // ImageView, or these casts throw.
                FrameLayout fl = (FrameLayout) layout.getChildAt(i);
                ImageView img = (ImageView) fl.getChildAt(0);
                if (i < images.size()) {
                    fl.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(images.get(i))) {

                        ViewGroup.LayoutParams params = fl.getLayoutParams();
                        // The frame takes the screen width less 20dp, and UrlUtil gives the height
                        // for that width and URL; if dp2px(20) is 60 on a 1080 px screen, the
                        // width is 1020.
                        int width = DensityUtil.getWidth() - DensityUtil.dp2px(20);
                        params.width = width;
                        params.height = UrlUtil.getImageViewHeight(width, images.get(i));
                        fl.setLayoutParams(params);
                        // The loading drawable is shown while the image loads and again on
                        // failure, and dontAnimate makes the image appear without a transition.
                        Glide.with(img.getContext())
                                .load(images.get(i))
                                .error(R.drawable.loding)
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
            // notifyDataSetChanged rebinds every visible row from the presenter's current data.
            isInit = false;
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() > 0)
            emptyLayout.setVisibility(View.INVISIBLE);
        else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // On the last page, pull-up is turned off and the no-more footer is shown as a row that
        // can't be selected. Removing it first keeps a single copy when this runs more than once.
        if (presenter.isLastPage()) {
            list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            list.getRefreshableView().removeFooterView(mFootView);
            list.getRefreshableView().addFooterView(mFootView, null, false);
        } else {
            list.setMode(PullToRefreshBase.Mode.BOTH);
            // More pages remain, so both pull directions are enabled again and the footer is taken
            // away.
            list.getRefreshableView().removeFooterView(mFootView);
        }

        if (list != null) {
            // This ends the animation of whichever pull started the load.
            list.onRefreshComplete();
        }
    }

    @Override
    public void updateDateError() {
        // On failure the pull mode and footer are left unchanged; only the animation is ended and
        // the empty state rechecked.
        if (list != null) {
            list.onRefreshComplete();
        }
        if (adapter.getCount() > 0)
            emptyLayout.setVisibility(View.INVISIBLE);
        else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of one diary row, kept in the row's tag by getView.
     */
    public class ViewHolder {
        public TextView creatTime;
        public CustomCoverView cover;
        public LinearLayout llImgContainer;
        public View delete;
        public View fenge;
        public TextView content;
        public TextView tvAddr;
    }

    /**
     * Simple list adapter over image URLs, whose rows take their size from the loaded image.
     */
    public class ImageAdapter extends BaseAdapter {
        private List<String> images;

        public ImageAdapter() {
            images = new ArrayList<>();
        }

        public void update(List<String> images) {
            // update replaces the whole contents and redraws; passing null makes addAll throw.
            this.images.clear();
            this.images.addAll(images);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                InnerViewHolder holder = new InnerViewHolder();
                view = mInflater.inflate(R.layout.list_item_img, null);
                holder.imgItem = (ImageView) view.findViewById(R.id.img_item);
                view.setTag(holder);
            }
            final InnerViewHolder viewHolder = (InnerViewHolder) view.getTag();
            // Only a non-empty URL starts a load; for an empty one the ImageView keeps whatever it
            // showed before.
            if (!TextUtils.isEmpty(images.get(position))) {
                Log.e("yqy10", images.get(position));

            Glide.with(parent.getContext())
                    .load(images.get(position))
                    .error(R.drawable.loding)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The view is set to the screen width less 20dp and keeps the image's
                            // aspect ratio; for 1020 px and an 800x600 image the height is
                            // 1020*600/800 = 765. Returning false lets Glide put the drawable into
                            // the view.
                            ViewGroup.LayoutParams params = viewHolder.imgItem.getLayoutParams();
                            if (params != null) {
                                int width = DensityUtil.getWidth() - DensityUtil.dp2px(20);
                                float height = (float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                                params.width = width;
                                params.height = (int) height;
                                viewHolder.imgItem.setLayoutParams(params);
                            }
                            return false;
                        }
                    })
                    .into(viewHolder.imgItem);
            }
            return view;
        }
    }

    public class InnerViewHolder {
        public ImageView imgItem;
    }

}
