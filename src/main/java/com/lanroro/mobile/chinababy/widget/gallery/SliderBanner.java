package com.lanroro.mobile.chinababy.widget.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanroro.mobile.chinababy.R;

/**
 * Banner holding a ViewPager and its IndicatorContainer; beginPlay turns the pages automatically.
 */
public class SliderBanner extends RelativeLayout {

	private static final long PLAY_INTERVAL_MS = 4000;

	private ViewPager mViewPager;
	private IndicatorContainer mIndicatorContainer;
	private BannerAdapter mBannerAdapter;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	private Runnable mPlayNext = new Runnable() {
		@Override
		public void run() {
			// Only turns pages when there are two or more.
			if (mViewPager != null && mBannerAdapter != null && mBannerAdapter.getCount() > 1) {
				// Wraps after the last page; e.g. 3 pages: 2 goes to 0.
				int next = (mViewPager.getCurrentItem() + 1) % mBannerAdapter.getCount();
				mViewPager.setCurrentItem(next);
			}
			// Reposts even when nothing was turned, so play starts once data arrives. It runs
			// until detach.
			postDelayed(this, PLAY_INTERVAL_MS);
		}
	};

	public SliderBanner(Context context) {
		this(context, null);
	}

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs these ids in the inflated children; without the pager no listener is set and
		// setAdapter only stores the adapter.
		mViewPager = (ViewPager) findViewById(R.id.vp_home_banner_pager);
		mIndicatorContainer = (IndicatorContainer) findViewById(R.id.dc_home_banner_indicator);
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (mOnPageChangeListener != null) {
						mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
				}

				@Override
				public void onPageSelected(int position) {
					if (mIndicatorContainer != null && mBannerAdapter != null) {
						// Maps the pager position to its dot before the outside listener sees the
						// change.
						mIndicatorContainer.setSelectedIndex(mBannerAdapter.getPositionForIndicator(position));
					}
					if (mOnPageChangeListener != null) {
						mOnPageChangeListener.onPageSelected(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (mOnPageChangeListener != null) {
						mOnPageChangeListener.onPageScrollStateChanged(state);
					}
				}
			});
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setAdapter(BannerAdapter adapter) {
		mBannerAdapter = adapter;
		if (mViewPager != null) {
			mViewPager.setAdapter(adapter);
		}
	}

	public void beginPlay() {
		// Removing first keeps repeated calls from stacking several loops.
		removeCallbacks(mPlayNext);
		postDelayed(mPlayNext, PLAY_INTERVAL_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop on detach; it restarts only after another beginPlay.
		removeCallbacks(mPlayNext);
		super.onDetachedFromWindow();
	}
}
