package com.lanroro.mobile.chinababy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.http.PersonalHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.UpdatePrentInfoEvent;
import com.lanroro.mobile.chinababy.model.UpdateUnreadCountEvent;
import com.lanroro.mobile.chinababy.ui.BabyFragment;
import com.lanroro.mobile.chinababy.ui.BaseActivity;
import com.lanroro.mobile.chinababy.ui.GrowthDiaryFragment;
import com.lanroro.mobile.chinababy.ui.LessonTagFragment;
import com.lanroro.mobile.chinababy.ui.MyTaskFragment;
import com.lanroro.mobile.chinababy.ui.RecharageActivity;
import com.lanroro.mobile.chinababy.util.DialogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Bottom tab host: tabs 0, 1, 3 and 4 switch fragments; tab 2 opens publishing.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG_INDEX0_FRAGMENT = "tag_index0_fragment";
	public static final String TAG_INDEX1_FRAGMENT = "tag_index1_fragment";
	public static final String TAG_INDEX3_FRAGMENT = "tag_index3_fragment";
	public static final String TAG_INDEX4_FRAGMENT = "tag_index4_fragment";

	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;

	private TextView mText1,mText2,mText3,mText4,mText5;
	private View mTab1,mTab2,mTab3,mTab4,mTab5;
	private ImageView mImage1,mImage2,mImage3,mImage4,mImage5;
	private TextView tvUnreadCount;

	private Fragment fgToShow;

	Fragment fgIndex4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		mImage1.setImageResource(R.drawable.taska);
		// FIRSTTAB picks the first tab to show; it defaults to 0, the task tab.
		int item = getIntent().getIntExtra("FIRSTTAB", INDEX_0);
		gotoSubPage(item);
		
		Global.getInstance().setMaiAcitivity(this);

		ShareSDK.initSDK(this);

		// Registered here and unregistered in onDestroy, so both event handlers below run only
		// while the activity exists.
		EventBus.getDefault().register(this);

	}

	public void initUnReadCount() {
		if (tvUnreadCount != null) {
			int count = Account.getInstance().unreadCount;
			// Counts above 9 show "..." so the badge stays one character wide; zero hides the
			// badge.
			if (count == 0) {
				tvUnreadCount.setVisibility(View.GONE);
			} else if (count > 9) {
				tvUnreadCount.setVisibility(View.VISIBLE);
				tvUnreadCount.setText("...");
			} else {
				tvUnreadCount.setVisibility(View.VISIBLE);
				tvUnreadCount.setText(String.valueOf(count));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// publishing is for members only
		if ((R.id.tab3 == v.getId() || R.id.image3 == v.getId())&&!Account.getInstance().isMember()){
            doRecharageMember();
			return;
		}

		switch (v.getId()) {
		case R.id.tab1:
			gotoSubPage(INDEX_0);
			break;
		case R.id.tab2:
			gotoSubPage(INDEX_1);
			break;
		case R.id.tab3:
			SkipUtils.toPublishActivity(this);
			break;
		case R.id.image3:
			SkipUtils.toPublishActivity(this);
			break;
		case R.id.tab4:
			gotoSubPage(INDEX_3);
			break;
		case R.id.tab5:
			gotoSubPage(INDEX_4);
			break;
		default:
			break;
		}

	}
	
	private void initView(){
		mTab1 = findViewById(R.id.tab1);
		mTab2 = findViewById(R.id.tab2);
		mTab3 = findViewById(R.id.tab3);
		mTab4 = findViewById(R.id.tab4);
		mTab5 = findViewById(R.id.tab5);
		tvUnreadCount = (TextView) findViewById(R.id.tv_unread_count);
		mImage1 = (ImageView) findViewById(R.id.image1);
		mImage2 = (ImageView) findViewById(R.id.image2);
		mImage3 = (ImageView) findViewById(R.id.image3);
		mImage4 = (ImageView) findViewById(R.id.image4);
		mImage5 = (ImageView) findViewById(R.id.image5);
		mText1 = (TextView) findViewById(R.id.tab_tex1);
		mText2 = (TextView) findViewById(R.id.tab_tex2);
		mText3 = (TextView) findViewById(R.id.tab_tex3);
		mText4 = (TextView) findViewById(R.id.tab_tex4);
		mText5 = (TextView) findViewById(R.id.tab_tex5);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mTab4.setOnClickListener(this);
		mTab5.setOnClickListener(this);

		// Status 2 starts the task and publish icons in their unselected look.
		if (Account.getInstance().status == 2) {
			mImage1.setImageResource(R.drawable.taskb);
			mImage3.setImageResource(R.drawable.releaseb);
		}
	}

	public void gotoSubPage(int index) {
		FragmentManager fm = getSupportFragmentManager();
		// Reset first, so an index other than 0, 1, 3 or 4 leaves nothing to show and no
		// transaction runs.
		fgToShow = null;
		String tag = null;
		Fragment fgIndex0 = fm.findFragmentByTag(TAG_INDEX0_FRAGMENT);
		Fragment fgIndex1 = fm.findFragmentByTag(TAG_INDEX1_FRAGMENT);
		Fragment fgIndex3 = fm.findFragmentByTag(TAG_INDEX3_FRAGMENT);
		// Kept in a field, unlike the other three, because the tab 4 fragment is looked up again
		// outside this method.
		fgIndex4 = fm.findFragmentByTag(TAG_INDEX4_FRAGMENT);

		if (index == INDEX_0) {
			mImage2.setImageResource(R.drawable.diaryb);
			mImage4.setImageResource(R.drawable.classb);
			mImage5.setImageResource(R.drawable.babyb);
			mImage1.setImageResource(R.drawable.taska);
			mText1.setTextColor(0xFFFF4141);
			mText2.setTextColor(0xFF929292);
			mText3.setTextColor(0xFF929292);
			mText4.setTextColor(0xFF929292);
			mText5.setTextColor(0xFF929292);
			// A fragment found by tag is reused, for example after recreation; a new one is built
			// only when none exists yet.
			fgToShow = fgIndex0 == null ? MyTaskFragment.newInstance("", "") : fgIndex0;
			tag = TAG_INDEX0_FRAGMENT;
		} else if (index == INDEX_1) {
			mImage1.setImageResource(R.drawable.taskb);
			mImage4.setImageResource(R.drawable.classb);
			mImage5.setImageResource(R.drawable.babyb);
			mImage2.setImageResource(R.drawable.diarya);
			mText1.setTextColor(0xFF929292);
			mText2.setTextColor(0xFFFF4141);
			mText3.setTextColor(0xFF929292);
			mText4.setTextColor(0xFF929292);
			mText5.setTextColor(0xFF929292);
			fgToShow = fgIndex1 == null ? GrowthDiaryFragment.newInstance("", "") : fgIndex1;
			tag = TAG_INDEX1_FRAGMENT;
		} else if (index == INDEX_3) {
			mImage1.setImageResource(R.drawable.taskb);
			mImage2.setImageResource(R.drawable.diaryb);
			mImage5.setImageResource(R.drawable.babyb);
			mImage4.setImageResource(R.drawable.classa);
			mText1.setTextColor(0xFF929292);
			mText2.setTextColor(0xFF929292);
			mText3.setTextColor(0xFF929292);
			mText4.setTextColor(0xFFFF4141);
			mText5.setTextColor(0xFF929292);
			fgToShow = fgIndex3 == null ? LessonTagFragment.newInstance("", "") : fgIndex3;
			tag = TAG_INDEX3_FRAGMENT;
		} else if (index == INDEX_4) {
			mImage1.setImageResource(R.drawable.taskb);
			mImage2.setImageResource(R.drawable.diaryb);
			mImage4.setImageResource(R.drawable.classb);
			mImage5.setImageResource(R.drawable.babya);
			mText1.setTextColor(0xFF929292);
			mText2.setTextColor(0xFF929292);
			mText3.setTextColor(0xFF929292);
			mText4.setTextColor(0xFF929292);
			mText5.setTextColor(0xFFFF4141);
			fgToShow = fgIndex4 == null ? BabyFragment.newInstance("", "") : fgIndex4;
			tag = TAG_INDEX4_FRAGMENT;
		}
		if (fgToShow != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
			// Every tab fragment other than the target is hidden, not removed, so each keeps its
			// state between switches.
			if (fgToShow != fgIndex0 && fgIndex0 != null) {
				ft.hide(fgIndex0);
			}
			if (fgToShow != fgIndex1 && fgIndex1 != null) {
				ft.hide(fgIndex1);
			}
			if (fgToShow != fgIndex3 && fgIndex3 != null) {
				ft.hide(fgIndex3);
			}
			if (fgToShow != fgIndex4 && fgIndex4 != null) {
				ft.hide(fgIndex4);
			}
			// A detached fragment is still known to the manager, so it must be re-attached; adding
			// it again would fail.
			if (fgToShow.isDetached()) {
				ft.attach(fgToShow);
			} else if (!fgToShow.isAdded()) {
				// First visit to this tab: the fragment is new, so it is added under its tag,
				// which later calls use to find it again.
				ft.add(R.id.new_pager, fgToShow, tag);
			} else if (fgToShow.isHidden()) {
				ft.show(fgToShow);
			}
			// Allowing state loss lets a tab switch go through even after the state has been
			// saved; a negative result makes the pending work run at once.
			int result = ft.commitAllowingStateLoss();
			if (result < 0) {
				getSupportFragmentManager().executePendingTransactions();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the tab 4 fragment receives results; nothing happens when it has never been added.
		if (getSupportFragmentManager().findFragmentByTag(TAG_INDEX4_FRAGMENT) != null) {
			getSupportFragmentManager().findFragmentByTag(TAG_INDEX4_FRAGMENT).onActivityResult(requestCode,
																								resultCode,
																								data);
		}
	}

	/**
	 * Valid only while the task tab is showing, since fgToShow is cast to MyTaskFragment.
	 */
	public void toAssignItem(int kid, int item) {
		((MyTaskFragment) fgToShow).toAssignItem(kid, item);
	}

	public void toMyDiary() {
		gotoSubPage(INDEX_1);
		// The 200 ms delay gives the diary fragment time to be added before it is called; the
		// fragment is kept here, since another tab may be shown by then.
		final Fragment diary = fgToShow;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				((GrowthDiaryFragment) diary).toMyDiary();
			}
		}, 200);
	}

	public void doRecharageMember() {
		DialogUtil.getRechargeMemberDialog(this, new DialogUtil.OnClickListener() {
			@Override
			public void onClick(Dialog dialog, View v, int position) {
				Intent intent = new Intent(MainActivity.this, RecharageActivity.class);
				startActivity(intent);
			}
		}).show();
	}

	@Subscribe
	public void onUpdateUnreadCount(UpdateUnreadCountEvent event) {
		// An unread change fetches parent info again; the badge is redrawn when
		// UpdatePrentInfoEvent arrives.
		PersonalHttpHelper.getInstance().getParentInfo();
	}

	@Subscribe
	public void onUpdatePrentInfoEvent(UpdatePrentInfoEvent event) {
		initUnReadCount();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the unread badge follows changes made in other screens.
		PersonalHttpHelper.getInstance().getParentInfo();
	}
}
