/*
 * A 16:9 image carousel with left and right arrows. The inflated layout supplies a SliderBanner,
 * its indicator and a ViewPager. setImgs splits a comma-separated URL string into the list, hands
 * it to the banner adapter and starts auto-play. The field position tracks the current page: the
 * page-change listener and arrow clicks both update it. initJT reads the pager's current item to
 * hide the left arrow on the first page and the right arrow on the last.
 */
package com.lanroro.mobile.chinababy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.ui.HomeBannerAdapter;
import com.lanroro.mobile.chinababy.util.DensityUtil;
import com.lanroro.mobile.chinababy.widget.gallery.IndicatorContainer;
import com.lanroro.mobile.chinababy.widget.gallery.SliderBanner;

import java.util.ArrayList;
import java.util.List;

public class CustomCoverView extends FrameLayout implements View.OnClickListener {

	private SliderBanner sbHomeBanner;
	private IndicatorContainer dcHomeBannerIndicator;
	private Context context;
	private ViewPager vpHomeBannerPager;
	private ImageView imgLeft;
	private ImageView imgRight;
	private List<String> imgs = new ArrayList<>();
	private int position = 0;
	private HomeBannerAdapter homeBannerAdapter = new HomeBannerAdapter();

	public CustomCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initUi(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_custom_cover, this);
		sbHomeBanner = (SliderBanner) findViewById(R.id.sb_home_banner);
		dcHomeBannerIndicator = (IndicatorContainer) findViewById(R.id.dc_home_banner_indicator);
		vpHomeBannerPager = (ViewPager) findViewById(R.id.vp_home_banner_pager);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);

		// Width is the screen width minus 20dp, and height is 9/16 of that using integer division:
		// if getWidth() gives 1080 and dp2px(20) gives 60, the banner is 1020 by 573.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sbHomeBanner.getLayoutParams();
		layoutParams.width = DensityUtil.getWidth() - DensityUtil.dp2px(20);
		layoutParams.height = (DensityUtil.getWidth() - DensityUtil.dp2px(20)) * 9 / 16;
		sbHomeBanner.setLayoutParams(layoutParams);

		sbHomeBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				CustomCoverView.this.setPosition(position);
				initJT();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void loadImage() {
	}

	// 根据当前页显示或隐藏左右切换箭头
	private void initJT() {
		// With three images, page 0 hides the left arrow and page 2 hides the right; with an empty
		// list both are hidden, since 0 >= -1.
		position = vpHomeBannerPager.getCurrentItem();
		if (position <= 0) {
			if (imgLeft != null) {
				imgLeft.setVisibility(GONE);
			}
		} else {
			if (imgLeft != null) {
				imgLeft.setVisibility(VISIBLE);
			}
		}
		if (position >= imgs.size() - 1) {
			if (imgRight != null) {
				imgRight.setVisibility(GONE);
			}
		} else {
			if (imgRight != null) {
				imgRight.setVisibility(VISIBLE);
			}
		}
	}

	private void setPosition(int position) {
		this.position = position;
	}


	public void setImgs(String urls) {
		// The list is cleared even when urls is null, but in that case the adapter and indicator
		// are not refreshed.
		imgs.clear();
		if (urls != null) {
			String[] split = urls.split(",");
			if (split != null) {
				for (int i = 0; i < split.length; i++) {
					imgs.add(split[i]);
				}
			}
			if (sbHomeBanner != null) {
				homeBannerAdapter.setData(imgs);
				sbHomeBanner.setAdapter(homeBannerAdapter);
				dcHomeBannerIndicator.setNum(imgs.size());
				sbHomeBanner.beginPlay();
				if (vpHomeBannerPager != null) {
					// Returns to the page held in position from before the reload.
					vpHomeBannerPager.setCurrentItem(position);
				}
				initJT();
				loadImage();
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers also alter the bounds that the arrows and
	 * clicks check.
	 */
	public List<String> getImgs() {
		return imgs;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_left) {
			// Clicks keep position within 0..size-1, so taps at either end leave the page
			// unchanged.
			if (position > 0) {
				position--;
			}
		} else if (v.getId() == R.id.img_right) {
			if (position < imgs.size() - 1) {
				position++;
			}
		}
		if (vpHomeBannerPager != null) {
			vpHomeBannerPager.setCurrentItem(position);
		}
		loadImage();
	}
}
