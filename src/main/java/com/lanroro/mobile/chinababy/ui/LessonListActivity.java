/*
 * Shows one tag's lessons in a pull-to-refresh list whose rows, count and paging state all come
 * from LessonListPresenter, which also gets every lifecycle event. Pulling down calls the
 * presenter's refrashData and pulling up calls its uploadData. The presenter answers through
 * updateDateSuccese or updateDateError. These end the refresh animation, set the pull modes and
 * the "no more" footer from isLastPage, and toggle the empty layout. Covers load directly in
 * getView until the user first scrolls. After that, rows show a placeholder and the scroll
 * listener loads covers for the visible range when scrolling stops.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.TimeChangeUtils;
import com.lanroro.mobile.chinababy.presenter.LessonListPresenter;

public class LessonListActivity extends BaseActivity implements ILessonListView {

	private final static  String Tag="LessonListActivity";
	private ListView list;
	private PullToRefreshListView pullToRefresh;
	private LessonListAdapter adpter;
	private LayoutInflater mInflater;
	private LessonListPresenter presenter;
	private View mFootView;
	private CommonTitleBar titleBar;
	/**
	 * Adapter positions whose covers the next idle scroll state loads. start_index is inclusive
	 * and end_index is exclusive, and both are set in onScroll.
	 */
	private int end_index,start_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter is built and started before the layout, since initTitle and initView read
		// its tag name, size and last-page flag.
		presenter=new LessonListPresenter(this);
		presenter.onCreate();
		setContentView(R.layout.activity_lesson_list);
		mInflater=LayoutInflater.from(this);
		initTitle();
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Going back to direct loading makes the redraw below fetch covers for rows that may still
		// show the placeholder.
		isInit=false;
		presenter.onStart();
		adpter.notifyDataSetChanged();
	}
	@Override
	protected void onStop() {
		super.onStop();
		presenter.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		presenter.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		presenter.onPuse();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}
	
	/**
	 * Called once the presenter holds new data. Clearing isInit makes the redrawn rows load their
	 * own covers without waiting for a scroll.
	 */
	@Override
	public void updateDateSuccese() {
		if(adpter!=null){
			isInit=false;
			adpter.notifyDataSetChanged();
		}
		if(pullToRefresh!=null){
			pullToRefresh.onRefreshComplete();
		}

		Log.d(Tag,"isLastPage="+presenter.isLastPage());
		// On the last page only pull-down stays enabled and the footer is shown. Removing the
		// footer first stops a repeated call from adding a second copy.
		if(presenter.isLastPage()){
			pullToRefresh.setMode(Mode.PULL_DOWN_TO_REFRESH);
			pullToRefresh.getRefreshableView().removeFooterView(mFootView);
			pullToRefresh.getRefreshableView().addFooterView(mFootView);
		}else{
			pullToRefresh.setMode(Mode.BOTH);
	    	pullToRefresh.getRefreshableView().removeFooterView(mFootView);
		}
		
		if(presenter.getSize()==0){
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
	}
	/**
	 * Only ends the refresh animation and updates the empty layout; the pull mode and footer keep
	 * their last state.
	 */
	@Override
	public void updateDateError() {
		if(pullToRefresh!=null){
			pullToRefresh.onRefreshComplete();
		}
		if(presenter.getSize()==0){
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
	}
	// Set once the user scrolls; covers are then loaded only when scrolling stops
	private boolean isInit;
	private void initView(){
		// Inflated once, so the add and remove calls here and in updateDateSuccese all act on the
		// same footer view.
		mFootView=LayoutInflater.from(this).inflate(R.layout.no_more_foot, null, false);
		list=(ListView) findViewById(R.id.list);
		pullToRefresh=(PullToRefreshListView) findViewById(R.id.pullToRefresh);
		adpter=new LessonListAdapter();
		pullToRefresh.setAdapter(adpter);
		pullToRefresh.setMode(Mode.BOTH);
		pullToRefresh.setScrollingWhileRefreshingEnabled(true); 
		pullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.d(Tag,"onPullDownToRefresh");
				presenter.refrashData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.d(Tag,"onPullUpToRefresh");
				presenter.uploadData();
			}
		});
		if(presenter.getSize()==0){
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
		
		
		pullToRefresh.getRefreshableView().setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				isInit=true;
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Load the covers of the rows that are visible now
					while(start_index<end_index){
						Log.d(Tag,"start_index"+start_index+"end_index="+end_index);
						ImageView cover=((ImageView)pullToRefresh.getRefreshableView().findViewWithTag(start_index));
						if(cover!=null){
							ImageLoadHelper.getInstance().loadBitmap(presenter.getInfo(start_index).lessonCover, cover, null);
						}

						start_index++;
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The range starts one row before the first visible one, except at the top.
				// Example: firstVisibleItem 5 and visibleItemCount 4 give start_index 4 and
				// end_index 9, so positions 4 to 8 are loaded.
				start_index=firstVisibleItem;
				if(start_index>=1){
					start_index=start_index-1;
				}
				end_index=firstVisibleItem+visibleItemCount;
			}
		});
		// Same mode and footer setup as updateDateSuccese, applied to whatever data the presenter
		// already holds at creation.
		if(presenter.isLastPage()){
			pullToRefresh.setMode(Mode.PULL_DOWN_TO_REFRESH);
			pullToRefresh.getRefreshableView().removeFooterView(mFootView);
			pullToRefresh.getRefreshableView().addFooterView(mFootView);
		}
		else{
			pullToRefresh.setMode(Mode.BOTH);
	    	pullToRefresh.getRefreshableView().removeFooterView(mFootView);
		}

	}
	private void initTitle(){
		titleBar=(CommonTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitlte(presenter.getTagName());
		titleBar.setLeftBtn(R.drawable.nav_back_selector
				, new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
	@Override
	public Activity getActivityForView() {
		return LessonListActivity.this;
	}
	public class ViewHolder{
		public ImageView lessonCover;
		public TextView lessonTitle;
		public TextView lessonRecord;
		public TextView lessonCreateTime;
		public TextView lessonContent;
		public View layout;
	}
	
	
	/**
	 * Reads every row straight from the presenter, so notifyDataSetChanged is enough after the
	 * presenter's list changes. Item ids are just positions.
	 */
	class LessonListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return presenter.getSize();
		}
		@Override
		public Object getItem(int position) {
			return presenter.getInfo(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemOnClick onClick = null;
			// A new row stores its holder as the plain tag and its click listener as a keyed tag
			// under the layout's resource id. A recycled row reuses both, and only the listener's
			// position changes.
			if (convertView == null) {
				onClick = new ItemOnClick();
				convertView = mInflater.inflate(R.layout.lesson_info_item, null);
				ViewHolder layoutHolder=new ViewHolder();
				layoutHolder.lessonCover=(ImageView) convertView.findViewById(R.id.lesson_cover_pic);
				layoutHolder.lessonTitle=(TextView) convertView.findViewById(R.id.lesson_title);
				layoutHolder.lessonRecord=(TextView)convertView.findViewById(R.id.lesson_record);
				layoutHolder.lessonCreateTime=(TextView)convertView.findViewById(R.id.lesson_create_time);
				layoutHolder.lessonContent=(TextView)convertView.findViewById(R.id.lesson_content);
				layoutHolder.layout=convertView.findViewById(R.id.layout);
				layoutHolder.layout.setOnClickListener(onClick);
				convertView.setTag(layoutHolder);
				convertView.setTag(layoutHolder.layout.getId(),onClick);
			}
			ViewHolder holder=(ViewHolder) convertView.getTag();
			onClick = (ItemOnClick) convertView.getTag(holder.layout.getId());
			onClick.setItem(position);
			// Before the first scroll the cover loads at once. After it, the row shows the
			// placeholder until the idle-state loader reaches it.
			if(!isInit)
				ImageLoadHelper.getInstance().loadBitmap(presenter.getInfo(position).lessonCover, holder.lessonCover, null);
			else{
				holder.lessonCover.setImageResource(R.drawable.loding);
			}
			// The scroll listener's findViewWithTag matches this tag.
			holder.lessonCover.setTag(Integer.valueOf(position));
			
			holder.lessonTitle.setText(presenter.getInfo(position).lessonTitle);
			holder.lessonCreateTime.setText(""+TimeChangeUtils.getIntence().changeStyle2long(presenter.getInfo(position).lessonCreateTime));
			holder.lessonContent.setText(presenter.getInfo(position).lessonIntro);
			if(presenter.getInfo(position).isRecord){
				holder.lessonRecord.setVisibility(View.VISIBLE);
			}
			else{
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// lesson is recorded.
				holder.lessonRecord.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		/**
		 * Holds the position of the row it is bound to. A click on the row layout opens that
		 * lesson's detail through the presenter.
		 */
		private class ItemOnClick implements View.OnClickListener {
			
			int itemId;
			
            @Override
            public void onClick(View view) {
                    
            	presenter.gotoDetail(itemId);
            	
            }

            public void setItem(int item) {
            	itemId = item ;
            }
		}
	
	}

}
