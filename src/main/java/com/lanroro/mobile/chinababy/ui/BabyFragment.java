/*
 * Shows the signed-in parent's profile header and one list row per child, and builds each row from
 * data in a BabyPresenter created in onCreate. The fragment acts as that presenter's view. It asks
 * for data with reqData when the view is created, on pull-to-refresh and after a successful pay
 * event, and the presenter answers through updateUi, updateDataError or getParentInfoSuccess.
 * Tapping a child's photo records that row and ImageView and opens a camera-or-gallery dialog. The
 * picked picture is cropped, shrunk to at most 300 pixels per side, uploaded for that child and
 * shown in place. EventBus is registered from onCreate to onDestroy, so pay and parent-info events
 * can reload the list or update the unread badge.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.MainActivity;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.common.PicturePickHelper;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.http.LoginHttpHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.PayEvent;
import com.lanroro.mobile.chinababy.model.UpdatePrentInfoEvent;
import com.lanroro.mobile.chinababy.presenter.BabyPresenter;
import com.lanroro.mobile.chinababy.util.AnimUtil;
import com.lanroro.mobile.chinababy.util.DialogUtil;
import com.lanroro.mobile.chinababy.widget.LikeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks on the setting icon and the header's edit view itself, and implements the
 * IBabyFragment callbacks the presenter calls when requests finish.
 */
public class BabyFragment extends Fragment implements View.OnClickListener,IBabyFragment{

	private static final String Tag = "BabyFragment";

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String
			mParam1,
			mParam2;

	BabyAdapter adpter;

	private View
			rootView,
			mHeadView,
			mFootView;
	private TextView
			userName,
			tvUnreadCount,
			kidNum;
	private ImageView
			userPic,
			currentPic;
	/**
	 * Last cropped, possibly scaled bitmap; set by the crop callback and read by refreshDisplay,
	 * which uploads and shows it.
	 */
	private Bitmap newBitmap;
	/**
	 * List position of the child whose photo was last tapped, -1 until a tap; refreshDisplay sends
	 * it with the bitmap so the upload is tied to that child.
	 */
	private int currrentBaby = -1;

	private PullToRefreshListView mList;
	private RelativeLayout rlHeader;
	private LayoutInflater mInflater;
	private BabyPresenter presenter;

	private LinearLayout layout;

	private OnFragmentInteractionListener mListener;
	private ImageView settingView;
	/**
	 * Packs both strings into the fragment's arguments so they outlive recreation by the system;
	 * onCreate reads them back under the same keys.
	 */
	public static BabyFragment newInstance(String param1, String param2){
		BabyFragment fragment = new BabyFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public BabyFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// The presenter must exist before onCreateView, which calls initView and reqData on it,
		// and before onResume and onPause, which use it.
		presenter = new BabyPresenter(this);
		mInflater = LayoutInflater.from(getActivityForView());

		// getActivityForView returns getActivity, which is already attached when onCreate runs, so
		// the inflater and pick helper get a live activity.
		picturePickHelper = new PicturePickHelper(getActivityForView());
		presenter.onCreate();
		// Paired with the unregister in onDestroy; onPayEvent and onUpdatePrentInfoEvent only
		// receive events between these two calls.
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_baby, container, false);
		// Header and footer are inflated with no parent because initView adds them to the list as
		// header and footer views, not to rootView.
		mHeadView = inflater.inflate(R.layout.baby_fagment_head,null,false);
		mFootView = inflater.inflate(R.layout.foot_layout,null,false);
		initView();
		// Requested after initView so that updateUi, when the presenter answers, finds the header
		// views and adapter already set.
		presenter.reqData();
		return rootView;
	}
	private int initY=0;

	@Subscribe
	public void onPayEvent(PayEvent event) {
		// Only a non-null event with result 0 reloads the kids; other results leave the list as it
		// is.
		if (event != null && event.getResult() == 0 && presenter != null) {
			presenter.reqData();
		}
	}

	public void getParentInfo(){
		if(presenter!=null){
			presenter.getParentInfo();
		}
	}

	/**
	 * Badge rule from Account's unreadCount: 0 hides the badge, values above 9 show "..." (12
	 * gives "..."), and other values show their digits (4 gives "4").
	 */
	public void initUnReadCount(){
		// The badge view is null until initView runs, so a call that comes earlier, such as from
		// an event, does nothing.
		if(tvUnreadCount!=null){
			int unReadCount=	Account.getInstance().unreadCount;
			if(unReadCount==0){
				tvUnreadCount.setVisibility(View.GONE);
			}else if(unReadCount>9){
				tvUnreadCount.setVisibility(View.VISIBLE);
				tvUnreadCount.setText("...");
			}else{
				tvUnreadCount.setVisibility(View.VISIBLE);
				tvUnreadCount.setText(String.valueOf(unReadCount));
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(presenter!=null) {
			presenter.onResume();
			// Parent info is fetched again on every resume; the answer arrives in
			// getParentInfoSuccess, which updates both unread badges.
			presenter.getParentInfo();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// No null check is needed here, because onCreate always sets the presenter before any
		// pause.
		presenter.onPuse();
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a fragment that is being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	PicturePickHelper picturePickHelper;
	/**
	 * Chain for a new photo: the picked Uri is cropped, the crop is scaled down if needed, stored
	 * in newBitmap, then uploaded and shown by refreshDisplay.
	 */
	PicturePickHelper.OnPicturePickListener pickListener = new PicturePickHelper.OnPicturePickListener() {
		@Override
		public void onComplete(Uri picUri) {
			picturePickHelper.performPictureCrop(picUri, new PicturePickHelper.OnPictureCropListener() {
				@Override
				public void onComplete(Bitmap bitmap) {

					// Each axis is scaled on its own, so the aspect ratio can change. A 600x450
					// crop gets 0.5 and about 0.667 and comes out 300x300, a 400x200 crop gets
					// only scaleW 0.75 and comes out 300x200, and a 250x250 crop passes unchanged.
					int w = bitmap.getWidth(), h = bitmap.getHeight();
					int max_dst = 300;
					boolean needScale = false;
					float scaleW = 1.0f, scaleH = 1.0f;
					if (w > max_dst) {
						scaleW = (float) max_dst / (float) w;
						needScale = true;
					}
					if (h > max_dst) {
						scaleH = (float) max_dst / (float) h;
						needScale = true;
					}
					if(needScale) {
						Matrix matrix = new Matrix();
						matrix.postScale(scaleW, scaleH);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
					}
					newBitmap = bitmap;
					refreshDisplay();
				}
			});
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the helper finish the camera, gallery or crop step; without
		// it pickListener would never be called.
		picturePickHelper.callOnActivityResult(requestCode, resultCode, data);
	}

	private void refreshDisplay() {
		// Acts only when a crop produced a bitmap and a photo was tapped. The image view is set
		// right after the upload call, without waiting for it to finish.
		if (newBitmap != null && currentPic != null) {
			presenter.uploadImageToQiniu(newBitmap,currrentBaby);
			currentPic.setImageBitmap(newBitmap);
		}
	}

	/**
	 * Needs rootView, mHeadView and presenter to be set, so it runs only from onCreateView after
	 * those are in place.
	 */
	private void initView(){
		rlHeader = (RelativeLayout)rootView.findViewById(R.id.rl_header);
		settingView = (ImageView) rootView. findViewById(R.id.setting);
		rootView.findViewById(R.id.img_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),MsgListActivity.class));
			}
		});
		tvUnreadCount = (TextView) rootView.findViewById(R.id.tv_unread_count);
		settingView.setOnClickListener(this);
		userPic = (ImageView)mHeadView.findViewById(R.id.user_pic);
		userName =(TextView)mHeadView.findViewById(R.id.user_name);

		kidNum =(TextView)mHeadView.findViewById(R.id.kid_num);
		userName.setText(presenter.getName());
		// The header text reads as "has N babies", with N taken from presenter.getKidNum, the same
		// count the adapter uses for its rows.
		kidNum.setText("有"+presenter.getKidNum()+"名宝贝");
		// The avatar loads only for a non-null, non-empty URL; otherwise userPic keeps whatever
		// the layout gives it.
		if(presenter.getUserPic()!=null&&!presenter.getUserPic().equals("")) ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getUserPic(), userPic, null);

		mHeadView.findViewById(R.id.bianji).setOnClickListener(this);
		adpter =new BabyAdapter();

		mList = (PullToRefreshListView)rootView.findViewById(R.id.list);
		// Header and footer go in before the adapter: older ListViews throw on a header added after it.
		mList.getRefreshableView().addHeaderView(mHeadView);
		mList.getRefreshableView().addFooterView(mFootView);
		mList.setAdapter(adpter);

		// Only pull-down refreshing is enabled, and it re-runs reqData; the pull-up callback below
		// has an empty body.
		mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// The list can still scroll while a refresh runs; onRefreshComplete in updateUi or
		// updateDataError ends the indicator.
		mList.setScrollingWhileRefreshingEnabled(true);
		mList.setDividerDrawable(null);

		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.reqData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onClick(View v) {
		// Other view ids are ignored; the message icon has its own listener set in initView.
		switch(v.getId()){
			case R.id.setting:
				presenter.onClickSetting();
				break;
			case R.id.bianji:
				SkipUtils.toUserInfoSettingActivity(getActivityForView());
				break;
		}
	}

	@Override
	public Activity getActivityForView() {
		return getActivity();
	}

	@Override
	public void updateUi() {
		Log.d(Tag,"isresume="+isResumed());

		// When the fragment is not resumed, nothing is updated, not even the refresh indicator or
		// the adapter, so data that arrives in the background waits for a later updateUi.
		if(isResumed()){
			userName.setText(presenter.getName());
			kidNum.setText("有"+presenter.getKidNum()+"名宝贝");
			if(presenter.getUserPic()!=null&&!presenter.getUserPic().equals("")) ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getUserPic(), userPic, null);
			// The adapter is notified for any count, none included, so emptied rows go too.
			if(adpter!=null) {
				adpter.notifyDataSetChanged();
			}
			if(mList!=null){
				mList.onRefreshComplete();
			}
		}
	}

	@Override
	public void updateDataError() {
		if(mList!=null){
			mList.onRefreshComplete();
		}

	}

	@Override
	public void getParentInfoSuccess() {
		// Updates this fragment's badge, then the host activity's badge when the host is a
		// MainActivity.
		initUnReadCount();
		FragmentActivity activity =getActivity();
		if(activity!=null &&activity instanceof MainActivity){
			((MainActivity)activity).initUnReadCount();
		}
	}

	/**
	 * The dialog's callback ignores which and opens RecharageActivity for any click it receives.
	 */
	public void doRecharageMember() {
		DialogUtil.getRechargeMemberDialog(getActivity(), new DialogUtil.OnClickListener() {
			@Override
			public void onClick(android.app.Dialog dialog, View v, int which) {

				Intent intent = new Intent(getActivity(), RecharageActivity.class);
				startActivity(intent);
			}
		}).show();
	}
	/**
	 * Caches the child views of one row; it is stored as the row's tag so a recycled row skips the
	 * findViewById calls.
	 */
	public class ViewHolder{
		public TextView babyName;
		public ImageView babyPic;
		public ImageView imgVerfy;
		public TextView babyage;
		public TextView babyXingbie;
		public TextView babyzuimeizhi;
		public LinearLayout beauty_pic;

		public TextView rank1;
		public TextView rank2;
		public TextView rank3;

		public LinearLayout xunzhanglayout;
		public TextView task_stage;
		public TextView task_finish;

		public TextView thName;
		public ImageView thPic;
		public TextView thLikes;
		public LikeView addthlike;
		public TextView thStudentsNum;
	}
	/**
	 * Header height minus its top. At rest, top 0 and height 400 give 400; scrolled 100 px up, top
	 * -100 gives 500. Before the header view exists it returns 0.
	 */
	public int getScrollY(){
		if(mHeadView==null) return 0;
		 int top = mHeadView.getTop();
		 return  -top+mHeadView.getHeight();
	}
	/**
	 * Rows come only from the presenter by position: getCount is the kid count, getItem is null
	 * and every id is 0.
	 */
	public class BabyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return presenter.getKidNum();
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
		public View getView(int position, View babyView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			final int index=position;
			// A new row is inflated only when the ListView has no recycled view to offer;
			// otherwise the holder comes back from the tag.
			if(babyView==null){
				viewHolder =new ViewHolder();
				babyView =mInflater.inflate(R.layout.baby_content_layout, null);
				viewHolder.babyName = (TextView)babyView.findViewById(R.id.baby_name);
				viewHolder.babyPic = (ImageView)babyView.findViewById(R.id.baby_pic);
				viewHolder.imgVerfy = (ImageView)babyView.findViewById(R.id.img_verfy);
				viewHolder.babyage = (TextView)babyView.findViewById(R.id.baby_age);
				viewHolder.babyXingbie = (TextView)babyView.findViewById(R.id.baby_xingbie);
				viewHolder.babyzuimeizhi = (TextView)babyView.findViewById(R.id.zuimeizhi);

				viewHolder.rank1=(TextView)babyView.findViewById(R.id.rank1);
				viewHolder.rank2=(TextView)babyView.findViewById(R.id.rank2);
				viewHolder.rank3=(TextView)babyView.findViewById(R.id.rank3);
				
				viewHolder.task_stage=(TextView)babyView.findViewById(R.id.task_stage);
				viewHolder.task_finish=(TextView)babyView.findViewById(R.id.task_finish);
				
				viewHolder.thName=(TextView)babyView.findViewById(R.id.teacher_name);
				viewHolder.thPic=(ImageView)babyView.findViewById(R.id.teacher_pic);
				viewHolder.thLikes=(TextView)babyView.findViewById(R.id.get_likes);
				viewHolder.addthlike=(LikeView)babyView.findViewById(R.id.add_likes);
				viewHolder.thStudentsNum=(TextView)babyView.findViewById(R.id.student_num);
				
				viewHolder.beauty_pic = (LinearLayout)babyView.findViewById(R.id.beauty_pic);
				viewHolder.xunzhanglayout = (LinearLayout)babyView.findViewById(R.id.xunzhang_layout);
				
				babyView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)babyView.getTag();
			}

			// The position is stored on the photo view so the click reads the row bound at the
			// time of the tap, not when the listener was made.
			viewHolder.babyPic.setTag(position);
			viewHolder.babyPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving the row and its image view here is what lets refreshDisplay later
					// upload for the right child and update the right picture.
					currrentBaby=(Integer)v.getTag();
					currentPic = (ImageView) v;
					View contentView = LayoutInflater.from(getActivityForView())
							.inflate(R.layout.dialogcontent_pickpicture,null,false);
					// A non-modal picker dialog titled "please choose upload method", with button1
					// for the camera and button2 for the gallery.
					final DilogPicSelect picDialog= DilogPicSelect.create(getActivityForView()).setContentView(contentView).setTitle("请选择上传方式").modal(false);
					contentView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An upload token for the account's token is requested each
									// time a source is chosen, before the camera or gallery opens.
									LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
									picturePickHelper.performCameraCapture(pickListener);
									picDialog.dismiss();
								}
							}
					);
					contentView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LoginHttpHelper.getInstance().getUploadToken(Account.getInstance().token);
									picturePickHelper.performLocalPicturePick(pickListener);
									picDialog.dismiss();
								}
							}
					);
					picDialog.show();
				}
			});
			// Recycled rows need both branches: the like view is enabled only while the teacher
			// has likes left for this child.
			if(presenter.getKidInfo(index).teacherProfile.likeRemain>0){
				viewHolder.addthlike.setEnabled(true);
			} else{
				viewHolder.addthlike.setEnabled(false);
			}
			viewHolder.addthlike.setTag(index);
			viewHolder.addthlike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-member gets the recharge dialog instead of a like.
					if(!presenter.isMember(position)){
						doRecharageMember();
						return;
					}
					if(presenter.getKidInfo((Integer)v.getTag()).teacherProfile.likeRemain>0){
						AnimUtil.doLikeAnim(viewHolder.addthlike);
						// The like request is posted 1000 ms later so the animation can play
						// first. The index is read from the view's tag at the tap, since the row
						// may be rebound to another child by then.
						final int likeIndex=(Integer)v.getTag();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								presenter.addTeacherLike(likeIndex);
							}
						},1000);
					}else{
						// The toast text means the like limit is reached.
						ToastUtils.show(getActivityForView(),"已到达上限");
					}
				}
			});
			// If the school is missing, the age is shown alone, so a recycled row never keeps the
			// previous child's text.
			try{
				viewHolder.babyage.setText(presenter.getKidInfo(position).kidProfile.kidAge+"岁/"+presenter.getKidInfo(index).kidProfile.school.schoolName);
			}catch(Exception e){
				viewHolder.babyage.setText(presenter.getKidInfo(position).kidProfile.kidAge+"岁");
			}
			
			viewHolder.babyName.setText(presenter.getKidInfo(position).kidProfile.kidName);
			// Rows are recycled, so the medal rows added on a previous bind are cleared before new
			// ones are built below.
			viewHolder.xunzhanglayout.removeAllViews();
			
			// Gender 1 gets the prince label and background; any other value gets the princess
			// label and background.
			if(presenter.getKidInfo(position).kidProfile.kidGender==1){
				viewHolder.babyXingbie.setText("小王子");
				viewHolder.babyXingbie.setBackgroundResource(R.drawable.wangzi_bg);
			}else{
				viewHolder.babyXingbie.setText("小公主");
				viewHolder.babyXingbie.setBackgroundResource(R.drawable.gongzhu_bg);
			}
			viewHolder.imgVerfy.setVisibility(presenter.teacherIsVerfy(index)?View.VISIBLE:View.GONE);

			viewHolder.babyzuimeizhi.setText(presenter.getKidInfo(position).kidProfile.kidBeauty+" 最美值");
			// One icon per full 100 beauty points, capped at 11. 350 gives 3, 1500 gives 15 and
			// then 11, and under 100 gives none. The old icons are removed first, because the row
			// may be recycled.
			viewHolder.beauty_pic.removeAllViews();
			int k_beauty=presenter.getKidInfo(position).kidProfile.kidBeauty/100;
			if(k_beauty>11) k_beauty=11;
			for(int i=0;i<k_beauty;i++){
				View j_view =mInflater.inflate(R.layout.zuimeizhi_pic_baby, null);
				viewHolder.beauty_pic.addView(j_view);
			}

			ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).kidProfile.kidAvatar, viewHolder.babyPic, null);
			// INVISIBLE rather than GONE keeps the space of the graduation overlays, so the row
			// layout does not shift between children.
			if(presenter.isBiye(position)){
				babyView.findViewById(R.id.bb_biye).setVisibility(View.VISIBLE);
				babyView.findViewById(R.id.baby_pic_head).setVisibility(View.VISIBLE);
			}else{
				babyView.findViewById(R.id.bb_biye).setVisibility(View.INVISIBLE);
				babyView.findViewById(R.id.baby_pic_head).setVisibility(View.INVISIBLE);
			}
			// Concatenating with "" always hands setText a String, so a number is shown as text
			// and never taken as a resource id.
			viewHolder.rank1.setText(""+presenter.getKidInfo(position).kidProfile.rankInSchoolWeekly);
			viewHolder.rank2.setText(""+presenter.getKidInfo(position).kidProfile.rankGlogalMonthly);
			viewHolder.rank3.setText(""+presenter.getKidInfo(position).kidProfile.likeFromTeacher);
			viewHolder.thName.setText(""+presenter.getKidInfo(position).teacherProfile.teacherName);
			viewHolder.thLikes.setText("获得点赞  "+presenter.getKidInfo(position).teacherProfile.likeCount);
			viewHolder.thStudentsNum.setText("学生数  "+presenter.getKidInfo(position).teacherProfile.studentCount);
			ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).teacherProfile.teacherAvatar, viewHolder.thPic, null);
			viewHolder.task_stage.setText("第"+presenter.getKidInfo(position).kidProfile.taskStage+"阶段任务勋章");
			// Counts finished tasks in the current stage. For 7 tasks with 4 finished, the label
			// reads "(已获得4/7枚)".
			int finished=0;
			int zong=presenter.getKidInfo(position).tasksInStage.size();
			for(int j=0;j<presenter.getKidInfo(position).tasksInStage.size();j++){
				if(presenter.getKidInfo(position).tasksInStage.get(j).isFinished){
					finished++;
				}
			}
			viewHolder.task_finish.setText("(已获得"+finished+"/"+zong+"枚)");
			
			// medals are laid out five per row
			int xunzhangItem = presenter.getKidInfo(position).tasksInStage.size()/5;
			// Ceiling division. 7 tasks give 1 plus 1 for the remainder, so 2 rows; 10 give 2
			// rows; 0 give no rows.
			if(presenter.getKidInfo(position).tasksInStage.size()%5>0) xunzhangItem++;
			for(int j=0;j<xunzhangItem;j++){
				View j_view =mInflater.inflate(R.layout.baby_xunzhang_item, null);
				// Slot k of row j shows task j*5+k only while that index is in range. The second
				// of two rows for 7 tasks fills slots 0 and 1 and leaves slots 2 to 4 as the
				// layout inflated them.
				for(int k=0;k<5;k++){
					if(j*5+k<presenter.getKidInfo(position).tasksInStage.size())
					switch(k){
					// Each slot is made visible and shows the task name. The medal is loaded in
					// colour if finished and in black and white if not, and the slot is tagged
					// with its task index and the child's id for XunzhangClickListner.
					case 0:
						j_view.findViewById(R.id.l1).setVisibility(View.VISIBLE);
						TextView t1 = (TextView)j_view.findViewById(R.id.text1);
						ImageView i1 = (ImageView)j_view.findViewById(R.id.pic1);
						t1.setText(presenter.getKidInfo(position).tasksInStage.get(j*5+k).taskName);
						if(presenter.getKidInfo(position).tasksInStage.get(j*5+k).isFinished)
						ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i1, null);
						else{
							ImageLoadHelper.getInstance().loadBlackWhite(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i1, null);
						}
						j_view.findViewById(R.id.l1).setTag(j*5+k);
						j_view.findViewById(R.id.l1).setTag(R.id.id_xunzhang, presenter.getKidInfo(position).kidProfile.kidId);
						j_view.findViewById(R.id.l1).setOnClickListener(new XunzhangClickListner());
						break;
					case 1:
						j_view.findViewById(R.id.l2).setVisibility(View.VISIBLE);
						TextView t2 = (TextView)j_view.findViewById(R.id.text2);
						ImageView i2 = (ImageView)j_view.findViewById(R.id.pic2);
						t2.setText(presenter.getKidInfo(position).tasksInStage.get(j*5+k).taskName);

						if(presenter.getKidInfo(position).tasksInStage.get(j*5+k).isFinished)
						ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i2, null);
						else{
							ImageLoadHelper.getInstance().loadBlackWhite(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i2, null);
						}
						// Here the listener is set before the tags, which is harmless because
						// XunzhangClickListner reads both tags only when clicked.
						j_view.findViewById(R.id.l2).setOnClickListener(new XunzhangClickListner());
						j_view.findViewById(R.id.l2).setTag(j*5+k);
						j_view.findViewById(R.id.l2).setTag(R.id.id_xunzhang, presenter.getKidInfo(position).kidProfile.kidId);
						break;
					case 2:
						j_view.findViewById(R.id.l3).setVisibility(View.VISIBLE);
						TextView t3 = (TextView)j_view.findViewById(R.id.text3);
						ImageView i3 = (ImageView)j_view.findViewById(R.id.pic3);
						t3.setText(presenter.getKidInfo(position).tasksInStage.get(j*5+k).taskName);

						if(presenter.getKidInfo(position).tasksInStage.get(j*5+k).isFinished)
						ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i3, null);
						else{
							ImageLoadHelper.getInstance().loadBlackWhite(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i3, null);
						}
						j_view.findViewById(R.id.l3).setOnClickListener(new XunzhangClickListner());
						j_view.findViewById(R.id.l3).setTag(j*5+k);
						j_view.findViewById(R.id.l3).setTag(R.id.id_xunzhang, presenter.getKidInfo(position).kidProfile.kidId);
						break;
					case 3:
						j_view.findViewById(R.id.l4).setVisibility(View.VISIBLE);
						TextView t4 = (TextView)j_view.findViewById(R.id.text4);
						ImageView i4 = (ImageView)j_view.findViewById(R.id.pic4);
						t4.setText(presenter.getKidInfo(position).tasksInStage.get(j*5+k).taskName);
						if(presenter.getKidInfo(position).tasksInStage.get(j*5+k).isFinished)
						ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i4, null);
						else{
							ImageLoadHelper.getInstance().loadBlackWhite(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i4, null);
						}
						j_view.findViewById(R.id.l4).setOnClickListener(new XunzhangClickListner());
						j_view.findViewById(R.id.l4).setTag(j*5+k);
						j_view.findViewById(R.id.l4).setTag(R.id.id_xunzhang, presenter.getKidInfo(position).kidProfile.kidId);
						break;
					case 4:
						j_view.findViewById(R.id.l5).setVisibility(View.VISIBLE);
						TextView t5 = (TextView)j_view.findViewById(R.id.text5);
						ImageView i5 = (ImageView)j_view.findViewById(R.id.pic5);
						t5.setText(presenter.getKidInfo(position).tasksInStage.get(j*5+k).taskName);
						if(presenter.getKidInfo(position).tasksInStage.get(j*5+k).isFinished)
							ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i5, null);
						else{
							ImageLoadHelper.getInstance().loadBlackWhite(presenter.getKidInfo(position).tasksInStage.get(j*5+k).medalUrl, i5, null);
						}
						j_view.findViewById(R.id.l5).setOnClickListener(new XunzhangClickListner());
						j_view.findViewById(R.id.l5).setTag(j*5+k);
						j_view.findViewById(R.id.l5).setTag(R.id.id_xunzhang, presenter.getKidInfo(position).kidProfile.kidId);
						break;
					}
				}
				viewHolder.xunzhanglayout.addView(j_view);
			}
			return babyView;
		}
	}
	/**
	 * Reads the task index from the default tag and the kid id from the id_xunzhang tag set while
	 * binding, then opens a modal task-detail dialog for them.
	 */
	class XunzhangClickListner implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int taskIndex=(Integer)v.getTag();
			int kid=(Integer)v.getTag(R.id.id_xunzhang);
			Log.d(Tag, "kid="+kid+"id="+taskIndex);
			DialogFindDetailRw.create(getActivity(),kid,taskIndex).modal(true).show();
		}
		
	}
	@Subscribe
	public void onUpdatePrentInfoEvent(UpdatePrentInfoEvent event){
		initUnReadCount();
	}

}
