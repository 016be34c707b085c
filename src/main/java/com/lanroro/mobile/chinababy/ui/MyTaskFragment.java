/*
 * Shows the task screen for the selected kid: a pull-to-refresh list whose header holds the kid's
 * profile, beauty count and remaining lights, and whose rows are parent tasks that expand into
 * rows of child tasks. TaskListPresenter is created in onCreate with this fragment as its view.
 * The fragment asks the presenter for data and reads tasks, kid IDs and limits from it, while the
 * IMytaskFragment callbacks (updateUi, updateKidInfo, addBeautySuccese, updateDateError,
 * showJinjie, showBiye) redraw the screen. Which parent rows are expanded is kept in a map keyed
 * by kid ID and task ID, and getView reads that map on every redraw. A scroll listener fades in
 * the title bar as the header scrolls away, and a pay event received through EventBus reloads the
 * tasks.
 */
package com.lanroro.mobile.chinababy.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.MainActivity;
import com.lanroro.mobile.chinababy.MyApplication;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.KidInfoModel;
import com.lanroro.mobile.chinababy.model.PayEvent;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.presenter.TaskListPresenter;
import com.lanroro.mobile.chinababy.util.AnimUtil;
import com.lanroro.mobile.chinababy.util.DensityUtil;
import com.lanroro.mobile.chinababy.util.EmptyLayoutHelper;
import com.lanroro.mobile.chinababy.widget.AgainView;
import com.lanroro.mobile.chinababy.widget.LightView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyTaskFragment extends Fragment implements IMytaskFragment {
    /**
     * Log tag used by the debug lines in updateUi and the adapter.
     */
    private static final String Tag = "MyTaskFragment";

    /**
     * Bundle keys for the two newInstance strings; onCreate copies the values into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Separator between kid ID and task ID in zhankaiItems keys. For example, kid 12 and task 305
     * give "12Z305", so the same task ID under two kids keeps its own expanded state.
     */
    private static final String FLAG = "Z";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private LayoutInflater mInflater;
    private View mHeadView;
    private View mFootView;

    /**
     * Puts both strings in the arguments bundle rather than in fields, because the framework keeps
     * fragment arguments when it recreates the fragment through the empty constructor.
     */
    public static MyTaskFragment newInstance(String param1, String param2) {
        MyTaskFragment fragment = new MyTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so any
     * setup data has to go through the arguments that newInstance sets.
     */
    public MyTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per fragment instance, before onCreateView. Everything created here lives
        // until onDestroy, not just as long as one view.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The dialog manager and the inflater are built from the host activity. onCreate runs
        // after the fragment is attached, so getActivity is set at this point.
        manager = new DialogManager(getActivityForView());
        mInflater = LayoutInflater.from(getActivityForView());
        // The presenter must exist before onCreateView, because initView reads the kid name, the
        // kid ID and the kid count from it.
        presenter = new TaskListPresenter(this);
        presenter.onCreate();
        // Registration is paired with the unregister call in onDestroy; onPayEvent is the
        // subscriber method this enables.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_task, container, false);
        // The header and footer are inflated with no parent because initView adds them to the
        // ListView as header and footer views.
        mHeadView = inflater.inflate(R.layout.task_head_layout, null, false);
        mFootView =inflater.inflate(R.layout.foot_layout, null,false);
        // initView assigns mTaskList, so it must run before EmptyLayoutHelper is built around that
        // list on the next line.
        initView();
        mEmptyLayoutHelper =  new EmptyLayoutHelper(mTaskList, rootView.findViewById(R.id.emptyview));
        // The loading state stays up until updateUi or updateDateError calls hideLoading.
        mEmptyLayoutHelper.showLoading();
        // The first request for task data. Its result is drawn by updateUi, and a failure ends in
        // updateDateError.
        presenter.reqTaskDataFirst();
        return rootView;
    }


    /**
     * View fields set by initView. From babyPic onward they sit inside mHeadView, the list header,
     * not inside rootView.
     */
    private FrameLayout flHeader;
    private TextView titleBabyName;
    private PullToRefreshListView mTaskList;
    private View rootView;
    private ImageView babyPic;
    private TextView babyName;
    private TextView babyAge;
    private TextView babyBeauty;
    private LinearLayout beatyPicLayout;
    private TextView lastLight;
    private TextView addBeaty;
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private EmptyLayoutHelper mEmptyLayoutHelper;
    private TextView tvSex;
    private TextView tvSexHeader;
    private TextView tvTaskLightRemain;

    @Override
    public Activity getActivityForView() {
        return getActivity();
    }

    /**
     * Binds the views, wires the header buttons and the list, then applies the member or
     * non-member look through onSelectChild. It reads from the presenter, so it must run after
     * onCreate.
     */
    private void initView() {
        flHeader = (FrameLayout) rootView.findViewById(R.id.fl_header);
        titleBabyName = (TextView) rootView.findViewById(R.id.title_bebyname);
        mTaskList = (PullToRefreshListView)rootView.findViewById(R.id.tasklist);
        babyPic = (ImageView) mHeadView.findViewById(R.id.baby_pic);
        tvSex = (TextView) mHeadView.findViewById(R.id.tv_sex);
        tvSexHeader = (TextView) mHeadView.findViewById(R.id.tv_sex_header);
        babyName = (TextView) mHeadView.findViewById(R.id.name);
        babyAge = (TextView) mHeadView.findViewById(R.id.age);
        babyBeauty = (TextView) mHeadView.findViewById(R.id.beauty_num);
        beatyPicLayout = (LinearLayout) mHeadView.findViewById(R.id.beauty_pic);
        lastLight = (TextView) mHeadView.findViewById(R.id.last_light);
        addBeaty = (TextView) mHeadView.findViewById(R.id.add_beaty);
        pic1 = (ImageView) mHeadView.findViewById(R.id.pic1);
        pic2 = (ImageView) mHeadView.findViewById(R.id.pic2);
        pic3 = (ImageView) mHeadView.findViewById(R.id.pic3);
        tvTaskLightRemain = (TextView) mHeadView.findViewById(R.id.tv_task_light_remain);
        // The title starts with the name of kid 0; updateUi and updateKidInfo replace it later
        // with the name of the current kid.
        titleBabyName.setText(""+presenter.getKidName(0));
        // Publishes the current kid ID in a static field of MyApplication; updateUi sets it again
        // after every load.
        MyApplication.kidid = presenter.getKidID();
        addBeaty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scale animation plays on every tap, even when the locked check below shows a
                // toast instead of adding beauty.
                AnimUtil.doBtnScaleAnim(getActivity(),v);
                // When the presenter reports the locked state, only a toast is shown. Otherwise
                // addBeauty is requested, and addBeautySuccese is the callback that redraws the
                // count.
                if (presenter.isSuoding())
                    ToastUtils.show(getActivityForView(), "已锁定！");
                else
                    presenter.addBeauty();
            }
        });
        mHeadView.findViewById(R.id.infomation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toInfomation();
            }
        });
        // Header and footer views are added before setAdapter, which older ListView versions
        // require before they accept header or footer views.
        mTaskList.getRefreshableView().addHeaderView(mHeadView);
        mTaskList.getRefreshableView().addFooterView(mFootView);
        adpter = new TaskListAdapter();
        mTaskList.setAdapter(adpter);
        // Only pull-down is enabled, so the screen reloads from the top and never pages by pulling
        // up.
        mTaskList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mTaskList.setScrollingWhileRefreshingEnabled(true);
        mTaskList.setDividerDrawable(null);
        // Rows do not take focus, so taps reach the buttons inside each row that carry their own
        // click listeners.
        mTaskList.getRefreshableView().setItemsCanFocus(false);
        mTaskList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no kids there is nothing to load, so the refresh indicator is closed at
                // once. Otherwise the reload ends when updateUi or updateDateError calls
                // onRefreshComplete.
                if (presenter.getKidList() == null || presenter.getKidList().size() == 0)
                    mTaskList.onRefreshComplete();
                else
                    presenter.reqTaskData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {


            }
        });
        mTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Before the header is laid out, getScrollY returns 0, so initY stays 0. The first
                // scroll callback after layout then records the resting value as the baseline.
                if (initY == 0) {
                    initY = getScrollY();
                }
                if (flHeader != null) {
                    //设置透明度
                    int alpha = (int) ((float)(getScrollY() - initY) / DensityUtil.dp2px(174.0F) * 255);
                    // Past full opacity the value is capped, and the title text and the selector
                    // icon switch to their white forms for the solid bar.
                    if (alpha > 255){
                        alpha = 255;
                        titleBabyName.setTextColor(Color.WHITE);
                        ((ImageView)rootView.findViewById(R.id.selector)).setImageResource(R.drawable.icon_sel_white);
                    } else {
                        // At or below full opacity the title and the selector use their dark
                        // forms, which show against the see-through bar.
                        titleBabyName.setTextColor(Color.parseColor("#13345d"));
                        ((ImageView)rootView.findViewById(R.id.selector)).setImageResource(R.drawable.select);
                    }
                    // Negative values, which occur when the list is pulled below its resting
                    // point, are raised to 0 so the bar stays fully clear.
                    alpha = alpha > 0 ? alpha : 0;
                    flHeader.getBackground().setAlpha(alpha);
                }
            }
        });
        // The list is made INVISIBLE rather than GONE when there are no kids, so it keeps its
        // place in the layout. updateUi repeats this check after each load.
        if (presenter.haveKid()) {
            mTaskList.setVisibility(View.VISIBLE);
        } else {
            mTaskList.setVisibility(View.INVISIBLE);
        }
        onSelectChild();

        // Takes the baseline scroll value once binding is done. Before layout this is 0, which
        // onScroll treats as "not yet measured".
        initY = getScrollY();
    }

    /**
     * Sets the header for the account state and attaches the kid selector listener. It is called
     * from initView and again at the end of every updateUi, so the header follows any change of
     * membership after a load.
     */
    public void onSelectChild(){
        // For status 2, this shows the non-member panel, a fixed title and the alternate icons. If
        // isMember() is also true, the else branch below hides the panel again, shows the selector
        // and restores the colored icons, so only the title and the list visibility from this
        // block remain.
        if (Account.getInstance().status == 2) {
            mHeadView.findViewById(R.id.novip_layout).setVisibility(View.VISIBLE);
            titleBabyName.setText("最美中国娃");
            rootView.findViewById(R.id.selector).setVisibility(View.GONE);
            mTaskList.setVisibility(View.VISIBLE);
            pic1.setImageResource(R.drawable.timeb);
            pic2.setImageResource(R.drawable.continuityb);
            pic3.setImageResource(R.drawable.addbb);
        }
        // Non-members get the non-member panel, the alternate icons, the kid selector and the
        // recharge button. Members get the selector and the colored icons.
        if (!Account.getInstance().isMember()) {
            mHeadView.findViewById(R.id.novip_layout).setVisibility(View.VISIBLE);
            ImageView img_children_avatar = (ImageView) mHeadView.findViewById(R.id.img_children_avatar);
            TextView tvSex = (TextView) mHeadView.findViewById(R.id.tv_sex);
            TextView tvChildName = (TextView) mHeadView.findViewById(R.id.tv_child_name);
            mTaskList.setVisibility(View.VISIBLE);
            pic1.setImageResource(R.drawable.timeb);
            pic2.setImageResource(R.drawable.continuityb);
            pic3.setImageResource(R.drawable.addbb);
            // The selector opens the kid selection dialog with the presenter's kid list. The
            // presenter is passed to the dialog, which uses it for the chosen kid.
            rootView.findViewById(R.id.baby_select_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.showKidSelect(presenter.getKidList(), presenter);
                }
            });
            rootView.findViewById(R.id.tv_recharage_member).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception in the recharge tap is caught and dropped. That includes one
                    // from a null simlpeProfile and one from casting a host that is not
                    // MainActivity.
                    try {
                        // An empty profile list shows a toast instead of starting the member
                        // recharge.
                        if (TaskListModel.getIntence().simlpeProfile.size() == 0) {
                            ToastUtils.show(getActivity(), "您还没有孩子，请联系学校");
                        } else {
                            ((MainActivity)getActivity()).doRecharageMember();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            // The child name and avatar come from the profile at the presenter's current kid
            // position, which has to be a valid index into simlpeProfile.
            if (TaskListModel.getIntence().simlpeProfile != null && TaskListModel.getIntence().simlpeProfile.size() > 0) {
                String avatar = TaskListModel.getIntence().kidAvatar;
                tvChildName.setText(TaskListModel.getIntence().simlpeProfile.get(presenter.crrentKidPosition).kidName);
                ImageLoadHelper.getInstance().loadRoundBitmap(TaskListModel.getIntence().simlpeProfile.get(presenter.crrentKidPosition).kidAvatar, img_children_avatar,null,R.mipmap.icon_home_baby_avatar);
            }
        } else {
            // Members hide the non-member panel and see the selector arrow again; the status 2
            // block above may have hidden it.
            mHeadView.findViewById(R.id.novip_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.selector).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.baby_select_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.showKidSelect(presenter.getKidList(), presenter);
                }
            });
            pic1.setImageResource(R.drawable.time_task);
            pic2.setImageResource(R.drawable.continuity);
            pic3.setImageResource(R.drawable.add_task);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Redraws the header from a finished load. It also ends the loading view and the pull refresh,
     * refreshes the rows, and, if toAssignItem asked for it, expands and scrolls to one parent
     * task.
     */
    @Override
    public void updateUi(String kidAvatar, String name, int age, int beautyNum, int lastLightnum,int taskLightRemain,String school,int gender) {

        Log.d(Tag, "updateUi" + kidAvatar + name + age + beautyNum + lastLightnum);
        // Refreshes the static current kid ID, since the load may be for a kid other than the one
        // from initView.
        MyApplication.kidid = presenter.getKidID();
        if(mEmptyLayoutHelper!=null){
            mEmptyLayoutHelper.hideLoading();
        }
        if (presenter.haveKid()) {
            mTaskList.setVisibility(View.VISIBLE);
        } else {
            mTaskList.setVisibility(View.INVISIBLE);
        }
        // Ends the pull-down started in onPullDownToRefresh; it also runs when the load was not
        // started by a pull.
        mTaskList.onRefreshComplete();
        babyName.setText(name);
        ImageLoadHelper.getInstance().loadRoundBitmap(kidAvatar, babyPic, R.drawable.portrait);
        // The age and the school are joined into one label, with a separator and a fixed Chinese
        // suffix after the age.
        babyAge.setText(age + "岁/"+school);
        babyBeauty.setText("最美值 " + beautyNum);
        beatyPicLayout.removeAllViews();
        // One icon is added for each full 100 points, with at most 10. For example, 350 gives 3
        // icons, 99 gives none, and 1500 is capped at 10.
        int beatynum = beautyNum / 100 > 10 ? 10 : beautyNum / 100;
        for (int i = 0; i < beatynum; i++) {
            View temp = mInflater.inflate(R.layout.zuimeizhi_pic, null);
            beatyPicLayout.addView(temp);
        }
        lastLight.setText("本周剩余最美点亮 " +lastLightnum+" 次");
        tvTaskLightRemain.setText("剩余任务点亮 " +taskLightRemain + " 次");
        titleBabyName.setText(name);
        // Gender 1 selects one label and one background for both sex tags. Every other value,
        // including 0 and unknown codes, selects the other pair.
        if (gender == 1) {
            //wangzi
            tvSex.setText("小王子");
            tvSexHeader.setText("小王子");
            tvSexHeader.setBackgroundResource(com.lanroro.mobile.chinababy.R.drawable.wangzi_bg);
            tvSex.setBackgroundResource(com.lanroro.mobile.chinababy.R.drawable.wangzi_bg);
        } else {
            //gongzhu
            tvSex.setText("小公主");
            tvSexHeader.setText("小公主");
            tvSexHeader.setBackgroundResource(com.lanroro.mobile.chinababy.R.drawable.gongzhu_bg);
            tvSex.setBackgroundResource(com.lanroro.mobile.chinababy.R.drawable.gongzhu_bg);
        }
        // The rows are redrawn because the presenter's task list may have changed with this load.
        if (adpter != null) {
            adpter.notifyDataSetChanged();
        }

        // With no lights left this week, the beauty button is disabled and greyed; any count above
        // 0 enables it again.
        if (lastLightnum == 0) {
            addBeaty.setEnabled(false);
            addBeaty.setBackgroundResource(R.drawable.task_buttonb);
        } else {
            addBeaty.setEnabled(true);
            addBeaty.setBackgroundResource(R.drawable.task_buttona);
        }
        // Set by toAssignItem. The index recorded there is turned into the position of the
        // matching parent task in this kid's list.
        if (isShowXunzhang) {
            if (KidInfoModel.getInstence().infoList != null) {
                for (int i = 0; i < KidInfoModel.getInstence().infoList.size(); i++) {
                    // Finds the current kid's stage tasks and takes the task at the recorded
                    // index. It then searches the presenter's parent tasks for the same taskId; if
                    // none matches, curentZhankaiItem keeps the fallback set by toAssignItem.
                    if (KidInfoModel.getInstence().infoList.get(i).kidProfile.kidId == presenter.getKidID()) {
                        for (int j = 0; j < presenter.getTaskSize(); j++) {
                            if (presenter.getParentTask(j).taskId == KidInfoModel.getInstence().infoList.get(i).tasksInStage.get(curentZhankaiItemfrom).taskId) {
                                curentZhankaiItem = j;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // The range check keeps an out-of-range fallback from being used. A valid row is
            // marked expanded so getView builds its child rows.
            if (curentZhankaiItem >= 0 && curentZhankaiItem < presenter.getTaskSize()) {
                zhankaiItems.put(presenter.getKidID() + FLAG + presenter.getParentTask(curentZhankaiItem).taskId, true);
                // Posted so the selection runs after the list has taken the new data. Header views
                // are added to the row index; for example, row 4 with 2 header views selects list
                // position 6.
                mTaskList.post(new Runnable() {
                    @Override
                    public void run() {
                        mTaskList.getRefreshableView().setSelection(curentZhankaiItem
                                + mTaskList.getRefreshableView().getHeaderViewsCount());
                    }
                });
            }
            // Cleared so later loads do not scroll again. updateDateError clears it as well when a
            // load fails.
            isShowXunzhang = false;
        }
        onSelectChild();
    }

    @Override
    public void updateKidInfo(String kidName) {
        babyName.setText(kidName);
        titleBabyName.setText(kidName);
    }

    @Override
    public void addBeautySuccese(int beautynum) {
        babyBeauty.setText(beautynum + " 最美值");
        beatyPicLayout.removeAllViews();
        int beatynum = beautynum / 100 > 10 ? 10 : beautynum / 100;
        for (int i = 0; i < beatynum; i++) {
            View temp = mInflater.inflate(R.layout.zuimeizhi_pic, null);
            beatyPicLayout.addView(temp);
        }
    }

    @Override
    public void updateDateError() {
        mTaskList.onRefreshComplete();
        isShowXunzhang = false;
        if(mEmptyLayoutHelper!=null){
            mEmptyLayoutHelper.hideLoading();
        }
    }

    @Override
    public void showJinjie(int stage, int duration, String kidName, int beautyNum) {
        manager.showJinjieDialog(stage, duration, kidName, beautyNum,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void showBiye(String kidName) {
        manager.showBiyeDialog(kidName);
    }

    @Override
    public void onDestroy() {
        // The EventBus subscription and the presenter end with the fragment, as onCreate starts
        // them, so a view made again keeps both.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Callback for the host; onButtonPressed calls it only when mListener is not null.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private TaskListPresenter presenter;
    TaskListAdapter adpter;
    /**
     * Index of the parent row to expand and scroll to after a load; -1 means none.
     */
    private int curentZhankaiItem = -1;
    /**
     * Index into the kid's stage task list recorded by toAssignItem, which updateUi reads to find
     * the matching parent task.
     */
    private int curentZhankaiItemfrom = -1;
    /**
     * Expanded state of parent rows, keyed by kid ID, FLAG and task ID. A missing key means
     * collapsed.
     */
    private HashMap<String, Boolean> zhankaiItems = new HashMap<>();
    /**
     * True between toAssignItem and the next updateUi or updateDateError, while a scroll to an
     * assigned task is pending.
     */
    private boolean isShowXunzhang;
    float ap;
    private DialogManager manager;

    /**
     * Asks for one kid's tasks and marks the task at the given stage index to be expanded and
     * scrolled to once updateUi receives the data.
     */
    public void toAssignItem(int kidid, int mcurentZhankaiItem) {
        // A fresh map collapses every row that was open before the jump.
        zhankaiItems = new HashMap<String, Boolean>();
        curentZhankaiItemfrom = mcurentZhankaiItem;
        // Fallback row used when updateUi finds no parent task matching the stage task. For
        // example, index 2 gives row 3.
        curentZhankaiItem = mcurentZhankaiItem +1;
        isShowXunzhang = true;
        // The reload ends in updateUi, which reads the fields set above.
        presenter.reqTaskDatInKid(kidid);
    }

    /**
     * Holds the views of one parent row, stored in the row's tag so recycled rows skip the
     * findViewById calls.
     */
    public class ViewHolder {
        public ImageView totaskDetail;
        public TextView taskName;
        public LinearLayout chaildTaskLayout;
        private ImageView taskPic;

    }

    /**
     * Rows are parent tasks read straight from the presenter by position. Each row can expand to
     * show child tasks with light, again and progress controls.
     */
    public class TaskListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.d(Tag, "getTaskSize" + presenter.getTaskSize());
            return presenter.getTaskSize();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View temp = convertView;
            // Only new rows get a holder; a recycled convertView already carries one in its tag.
            if (temp == null) {
                ViewHolder viewHolder = new ViewHolder();
                temp = mInflater.inflate(R.layout.task_item_layout, null);
                viewHolder.totaskDetail = (ImageView) temp.findViewById(R.id.to_taskdatail);
                viewHolder.taskName = (TextView) temp.findViewById(R.id.taskname);
                viewHolder.taskPic = (ImageView) temp.findViewById(R.id.task_type);
                viewHolder.chaildTaskLayout = (LinearLayout) temp.findViewById(R.id.task_detail);
                temp.setTag(viewHolder);
            }
            final ViewHolder viewHolder = (ViewHolder) temp.getTag();
            viewHolder.taskName.setText(presenter.getTaskName(position));
            // Parent tasks with status 1 get a round color image; any other status gets a black
            // and white image.
            if(presenter.getParentTask(position).taskStatus == 1)
                ImageLoadHelper.getInstance().loadRoundBitmap(presenter.getTaskPic(position), viewHolder.taskPic, null);
            else
                ImageLoadHelper.getInstance().loadBlackWhite(presenter.getTaskPic(position), viewHolder.taskPic, null);
            // Every row starts collapsed, and the expanded check at the end of getView opens it
            // again if needed. This clears child rows left from the task a recycled view showed
            // before.
            viewHolder.chaildTaskLayout.setVisibility(View.GONE);
            // The position is stored on the button because the listener below reads it from the
            // tag when it is clicked.
            viewHolder.totaskDetail.setTag(Integer.valueOf(position));
            viewHolder.totaskDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // This position hides the outer parameter and is read from the tag, which
                  // getView sets every time it binds the row.
                  final  int position = (Integer) v.getTag();
                    Log.d(Tag, "" + presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId + "  position=" + position);
                    // The null check comes before unboxing, since HashMap.get returns null for a
                    // missing key and unboxing null would throw.
                    if (zhankaiItems.get(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId) != null && zhankaiItems.get(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId) ) {
                        // Collapsing stores false, hides the child rows and shows the down arrow.
                        // It returns before the rebuild below.
                        zhankaiItems.put(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId,false);
                        viewHolder.chaildTaskLayout.setVisibility(View.GONE);
                        viewHolder.totaskDetail.setImageResource(R.drawable.down);
                        return;
                    } else {
                        // Expanding stores true and shows the up arrow. The child rows are then
                        // rebuilt from the presenter's data.
                        zhankaiItems.put(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId,true);
                        viewHolder.totaskDetail.setImageResource(R.drawable.up);
                    }
                    viewHolder.chaildTaskLayout.setVisibility(View.VISIBLE);
                    // Old child rows are removed first, so tapping more than once never piles up
                    // duplicates.
                    viewHolder.chaildTaskLayout.removeAllViews();
                    // A parent with no child list stays open but empty.
                    if (presenter.getChildTasks(position) == null)
                        return;
                    // One ch_task_item view is built per child task. The three kinds, template
                    // (isTempleTask 1), type 1 and type 2, differ in bar color, icon and which
                    // controls show.
                    for (int i = 0; i < presenter.getChildTasks(position).size(); i++) {
                        View chtask = mInflater.inflate(R.layout.ch_task_item, null);
                        TextView cTName = (TextView) chtask.findViewById(R.id.task_name);
                        ImageView cBPic = (ImageView) chtask.findViewById(R.id.task_pic);
                        TextView progresst = (TextView) chtask.findViewById(R.id.progress_text);
                        View progress2 = chtask.findViewById(R.id.progress1);
                        View progress3 = chtask.findViewById(R.id.progress2);
                        cTName.setText(presenter.getChildTasks(position).get(i).taskName);
                        final AgainView againView = (AgainView) chtask.findViewById(R.id.agin_view);
                        final LightView lightView = (LightView) chtask.findViewById(R.id.light_view);
                        final LinearLayout jindu = (LinearLayout) chtask.findViewById(R.id.task_jindu);
                        final ImageView addBPic = (ImageView) chtask.findViewById(R.id.add_cbeatypic);
                        TextView addBText = (TextView) chtask.findViewById(R.id.add_cbeatytext);
                        // Template child tasks hide the light, the again control, the bar and the
                        // progress text, so they only show a name and an icon.
                        if (presenter.getChildTasks(position).get(i).isTempleTask == 1) {//模板任务

                            progress2.setBackgroundResource(R.drawable.task_jindu_red);
                            if(Account.getInstance().status == 2 || !Account.getInstance().isMember())
                                cBPic.setImageResource(R.drawable.timeb);
                            else
                                cBPic.setImageResource(R.drawable.time_task);

                            againView.setVisibility(View.GONE);
                            lightView.setVisibility(View.GONE);
                            jindu.setVisibility(View.INVISIBLE);
                            progresst.setVisibility(View.INVISIBLE);

                        } else if (presenter.getChildTasks(position).get(i).taskType == 1) {

                            progress2.setBackgroundResource(R.drawable.task_jindu);
                            if(Account.getInstance().status == 2 || !Account.getInstance().isMember())
                                cBPic.setImageResource(R.drawable.continuityb);
                            else
                                cBPic.setImageResource(R.drawable.continuity);
                            progresst.setVisibility(View.VISIBLE);

                        } else if (presenter.getChildTasks(position).get(i).taskType == 2|| !Account.getInstance().isMember()) {

                            progress2.setBackgroundResource(R.drawable.task_jindu_blue);
                            if(Account.getInstance().status == 2  || !Account.getInstance().isMember())
                                cBPic.setImageResource(R.drawable.addbb);
                            else
                                cBPic.setImageResource(R.drawable.add_task);
                            progresst.setVisibility(View.VISIBLE);

                        }
                        // Each control carries {parent position, child index}, so a click finds
                        // its child task in the presenter when it fires, not when the row is
                        // built.
                        int[] positionsArray = new int[]{position, i};
                        jindu.setTag(positionsArray);
                        lightView.setTag(positionsArray);
                        againView.setTag(positionsArray);
                        progresst.setTag(positionsArray);
                        // Checks in this order: locked, already done (status 1), type 1 not
                        // allowed by isCanLight, type 2 with no task lights left. Only when all
                        // pass does it animate and call addLight at once.
                        lightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (presenter.isSuoding())
                                    ToastUtils.show(getActivityForView(), "已锁定！");
                                else {
                                    final int[] getIds = (int[]) v.getTag();
                                    // Status is read again at click time, so a task finished after
                                    // the row was built is still caught.
                                    if(presenter.getChildTasks(getIds[0]).get(getIds[1]).taskStatus == 1){
                                        ToastUtils.show(getActivityForView(), "任务已完成！");
                                    } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 1 && !presenter.isCanLight(presenter.getKidID(),presenter.getChildTasks(getIds[0]).get(getIds[1]).taskId)) {
                                        ToastUtils.show(getActivityForView(), "已到达上限！");
                                    } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 2 && presenter.getTaskLightRemain() == 0) {
                                        ToastUtils.show(getActivityForView(), "已到达上限！");
                                    } else {
                                        lightView.doLight();
                                        presenter.addLight(getIds[0], getIds[1]);
                                    }
                                }
                            }
                        });
                        // Same checks and order as the light control, but runs the again animation
                        // before addLight.
                        againView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (presenter.isSuoding())
                                    ToastUtils.show(getActivityForView(), "已锁定！");
                                else {
                                    final int[] getIds = (int[]) v.getTag();
                                    if(presenter.getChildTasks(getIds[0]).get(getIds[1]).taskStatus == 1){
                                        ToastUtils.show(getActivityForView(), "任务已完成！");
                                    } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 1 && !presenter.isCanLight(presenter.getKidID(),presenter.getChildTasks(getIds[0]).get(getIds[1]).taskId)) {
                                        ToastUtils.show(getActivityForView(), "已到达上限！");
                                    } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 2 && presenter.getTaskLightRemain() == 0) {
                                        ToastUtils.show(getActivityForView(), "已到达上限！");
                                    } else {
                                        againView.doAgain();
                                        presenter.addLight(getIds[0], getIds[1]);
                                    }
                                }
                            }
                        });

                        // For status 2 accounts and non-members, every non-template child shows a
                        // light in its finished form and the "progress/goal" text, whatever its
                        // status. Template children hide the light.
                        if(Account.getInstance().status == 2  || !Account.getInstance().isMember()){
                            if (presenter.getChildTasks(position).get(i).isTempleTask != 1) {
                                lightView.setVisibility(View.VISIBLE);
                                lightView.setFinish();
                                progresst.setText(presenter.getChildTasks(position).get(i).taskProgress + "/" + presenter.getChildTasks(position).get(i).taskGoal+"天");
                            } else {
                                lightView.setVisibility(View.GONE);
                            }
                        }else{
                        // For members the child status decides: 1 shows the done text with a
                        // finished light, 0 shows progress and a light that is enabled or finished
                        // by the limits, and any other value is treated as failed.
                        if (presenter.getChildTasks(position).get(i).taskStatus == 1) {//完成
                            progresst.setText("完成");
                            lightView.setVisibility(View.VISIBLE);
                            lightView.setFinish();
                        } else if (presenter.getChildTasks(position).get(i).taskStatus == 0) {
                            // For type 2, no task lights left shows a finished light. A template
                            // hides it, and otherwise the light is enabled.
                            if (presenter.getChildTasks(position).get(i).taskType == 2) {
                                if (presenter.getTaskLightRemain() == 0) {
                                    lightView.setVisibility(View.VISIBLE);
                                    lightView.setFinish();
                                } else if (presenter.getChildTasks(position).get(i).isTempleTask == 1) {
                                    lightView.setVisibility(View.GONE);
                                } else{
                                    lightView.setVisibility(View.VISIBLE);
                                    lightView.setEnabled(true);
                                }
                            }else if (presenter.getChildTasks(position).get(i).taskType == 1) {
                                if(presenter.isCanLight(presenter.getKidID(), presenter.getChildTasks(position).get(i).taskId)){
                                    lightView.setVisibility(View.VISIBLE);
                                    lightView.setEnabled(true);
                                }
                                else {
                                    lightView.setVisibility(View.VISIBLE);
                                    lightView.setFinish();
                                }
                            }
                            progresst.setText(presenter.getChildTasks(position).get(i).taskProgress + "/" + presenter.getChildTasks(position).get(i).taskGoal+"天");
                        } else {//失败
                            // A failed child shows the again control, and both listeners are
                            // replaced so a tap resets the task instead of lighting it.
                            progresst.setText("失败");
                            againView.setVisibility(View.VISIBLE);
                            // setOnClickListener replaces the listener set above, so these
                            // failed-task handlers skip the locked and limit checks and go
                            // straight to the reset.
                            againView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    againView.doAgain();
                                    final int getIds[] = (int[]) v.getTag();
                                    // The reset waits 500ms so the again animation can play before
                                    // the presenter changes the data.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            presenter.resetTask(getIds[0], getIds[1]);
                                        }
                                    },500);
                                }
                            });
                            lightView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lightView.doLight();
                                    final int getIds[] = (int[]) v.getTag();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            presenter.resetTask(getIds[0], getIds[1]);
                                        }
                                    },500);
                                }
                            });
                        }
                        }

                        // On a tap-expand, the filled part of the bar grows from 0 to the progress
                        // weight over 800ms.
                        doProgressAnim(progress2, presenter.getChildTasks(position).get(i).taskProgress);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)progress3.getLayoutParams();
                        // The remaining part takes goal minus progress as its weight. For example,
                        // progress 3 of goal 7 gives weights 3 and 4, so about 3/7 of the bar is
                        // filled.
                        param.weight = (presenter.getChildTasks(position).get(i).taskGoal - presenter.getChildTasks(position).get(i).taskProgress );
                        progress3.setLayoutParams(param);
                        viewHolder.chaildTaskLayout.addView(chtask);

                    }
                }

            });
            Log.d(Tag, ""+presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId);
            // Same check as the toggle, so a row marked expanded, whether by a tap or by updateUi
            // after toAssignItem, rebuilds its child rows on every redraw.
            if(zhankaiItems.get(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId) != null && zhankaiItems.get(presenter.getKidID() + FLAG + presenter.getParentTask(position).taskId)){
                viewHolder.totaskDetail.setImageResource(R.drawable.up);//up
                viewHolder.chaildTaskLayout.setVisibility(View.VISIBLE);
                viewHolder.chaildTaskLayout.removeAllViews();
                     // The row view is still returned when there are no child tasks, leaving an
                     // open but empty area.
                     if (presenter.getChildTasks(position) == null)
                         return temp;
                     for (int i = 0; i < presenter.getChildTasks(position).size(); i++) {
                         View chtask = mInflater.inflate(R.layout.ch_task_item, null);
                         TextView cTName = (TextView) chtask.findViewById(R.id.task_name);
                         ImageView cBPic = (ImageView) chtask.findViewById(R.id.task_pic);
                         TextView progresst = (TextView) chtask.findViewById(R.id.progress_text);
                         View progress2 = chtask.findViewById(R.id.progress1);
                         View progress3 = chtask.findViewById(R.id.progress2);

                         cTName.setText(presenter.getChildTasks(position).get(i).taskName);
                         final AgainView againView = (AgainView) chtask.findViewById(R.id.agin_view);
                         final LightView lightView = (LightView) chtask.findViewById(R.id.light_view);
                         final LinearLayout jindu = (LinearLayout) chtask.findViewById(R.id.task_jindu);
                         final ImageView addBPic = (ImageView) chtask.findViewById(R.id.add_cbeatypic);
                         TextView addBText = (TextView) chtask.findViewById(R.id.add_cbeatytext);
                         // Same template handling as the tap path; template children show no bar,
                         // text, light or again control.
                         if (presenter.getChildTasks(position).get(i).isTempleTask == 1) {//模板任务
                             progress2.setBackgroundResource(R.drawable.task_jindu_red);
                             if(Account.getInstance().status == 2 || !Account.getInstance().isMember())
                                 cBPic.setImageResource(R.drawable.timeb);
                             else
                                 cBPic.setImageResource(R.drawable.time_task);
                             jindu.setVisibility(View.INVISIBLE);
                             progresst.setVisibility(View.INVISIBLE);
                             againView.setVisibility(View.GONE);
                             lightView.setVisibility(View.GONE);
                         } else if (presenter.getChildTasks(position).get(i).taskType == 1) {
                             progress2.setBackgroundResource(R.drawable.task_jindu);
                             if(Account.getInstance().status == 2 || !Account.getInstance().isMember())
                                 cBPic.setImageResource(R.drawable.continuityb);
                             else
                                 cBPic.setImageResource(R.drawable.continuity);
                             progresst.setVisibility(View.VISIBLE);
                         } else if (presenter.getChildTasks(position).get(i).taskType == 2) {
                             progress2.setBackgroundResource(R.drawable.task_jindu_blue);
                             if(Account.getInstance().status == 2 || !Account.getInstance().isMember())
                                 cBPic.setImageResource(R.drawable.addbb);
                             else
                                 cBPic.setImageResource(R.drawable.add_task);
                             progresst.setVisibility(View.VISIBLE);
                         }

                         // Same {parent position, child index} tag as in the tap path, read by the
                         // listeners at click time.
                         int[] positionsArray = new int[]{position,i};
                         lightView.setTag(positionsArray);
                         againView.setTag(positionsArray);
                         jindu.setTag(positionsArray);
                         progresst.setTag(positionsArray);
                         // Same checks as the tap-path light, but addLight is posted 500ms later
                         // so the light animation can finish first.
                         lightView.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 if (presenter.isSuoding())
                                     ToastUtils.show(getActivityForView(), "已锁定！");
                                 else {
                                     final int getIds[] = (int[]) v.getTag();
                                     if(presenter.getChildTasks(getIds[0]).get(getIds[1]).taskStatus == 1){
                                         ToastUtils.show(getActivityForView(), "任务已完成！");
                                     } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 1 && !presenter.isCanLight(presenter.getKidID(),presenter.getChildTasks(getIds[0]).get(getIds[1]).taskId)) {
                                         ToastUtils.show(getActivityForView(), "已到达上限！");
                                     } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 2 && presenter.getTaskLightRemain() == 0) {
                                         ToastUtils.show(getActivityForView(), "已到达上限！");
                                     } else {
                                         lightView.doLight();
                                         new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 presenter.addLight(getIds[0], getIds[1]);
                                             }
                                         }, 500);
                                     }
                                 }
                             }
                         });
                         // Same checks as the light control, with the again animation and the same
                         // 500ms delay before addLight.
                         againView.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 if (presenter.isSuoding())
                                     ToastUtils.show(getActivityForView(), "已锁定！");
                                 else {
                                     final int getIds[] = (int[]) v.getTag();
                                     if(presenter.getChildTasks(getIds[0]).get(getIds[1]).taskStatus == 1){
                                         ToastUtils.show(getActivityForView(), "任务已完成！");
                                     } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 1 && !presenter.isCanLight(presenter.getKidID(),presenter.getChildTasks(getIds[0]).get(getIds[1]).taskId)) {
                                         ToastUtils.show(getActivityForView(), "已到达上限！");
                                     } else if (presenter.getChildTasks(getIds[0]).get(getIds[1]).taskType == 2 && presenter.getTaskLightRemain() == 0) {
                                         ToastUtils.show(getActivityForView(), "已到达上限！");
                                     } else {
                                         againView.doAgain();
                                         new Handler().postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 presenter.addLight(getIds[0], getIds[1]);
                                             }
                                         }, 500);
                                     }
                                 }
                             }
                         });

                         // Status 2 accounts and non-members see every light finished, hidden only
                         // for template children, and the "progress/goal" text.
                         if(Account.getInstance().status == 2  || !Account.getInstance().isMember()){
                             lightView.setVisibility(presenter.getChildTasks(position).get(i).isTempleTask == 1 ? View.GONE : View.VISIBLE);
                             lightView.setFinish();
                             progresst.setText(presenter.getChildTasks(position).get(i).taskProgress + "/" + presenter.getChildTasks(position).get(i).taskGoal+"天");
                        }else{
                         if (presenter.getChildTasks(position).get(i).taskStatus == 1) {//完成
                             progresst.setText("完成");
                             lightView.setVisibility(View.VISIBLE);
                             lightView.setFinish();
                         } else if (presenter.getChildTasks(position).get(i).taskStatus == 0) {
                             // Unlike the tap path, a type 2 child is not checked here for being a
                             // template. Template children are hidden further down with INVISIBLE.
                             if (presenter.getChildTasks(position).get(i).taskType == 2) {
                                 if (presenter.getTaskLightRemain() == 0) {
                                     lightView.setVisibility(View.VISIBLE);
                                     lightView.setFinish();
                                 }else{
                                     lightView.setVisibility(View.VISIBLE);
                                     lightView.setEnabled(true);
                                 }
                             } else if (presenter.getChildTasks(position).get(i).taskType == 1) {

                                 // Type 1 children are enabled only while isCanLight allows this
                                 // kid and task; otherwise the light shows finished.
                                 if (presenter.isCanLight(presenter.getKidID(), presenter.getChildTasks(position).get(i).taskId)) {
                                     lightView.setVisibility(View.VISIBLE);
                                     lightView.setEnabled(true);
                                 } else {
                                     lightView.setVisibility(View.VISIBLE);
                                     lightView.setFinish();
                                 }
                             }
                             // Template children keep their place but hide the light, which
                             // overrides the type checks above.
                             if (presenter.getChildTasks(position).get(i).isTempleTask == 1) {
                                 lightView.setVisibility(View.INVISIBLE);
                             }
                             progresst.setText(presenter.getChildTasks(position).get(i).taskProgress + "/" + presenter.getChildTasks(position).get(i).taskGoal+"天");
                         } else {//失败
                             // Failed children get the again control, and both listeners are
                             // replaced with a reset posted after 500ms, as in the tap path.
                             progresst.setText("失败");
                             againView.setVisibility(View.VISIBLE);
                             againView.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     againView.doAgain();
                                     final int getIds[] = (int[]) v.getTag();
                                     new Handler().postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             presenter.resetTask(getIds[0], getIds[1]);
                                         }
                                     },500);
                                 }
                             });
                             lightView.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     lightView.doLight();
                                     final int getIds[] = (int[]) v.getTag();
                                     new Handler().postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             presenter.resetTask(getIds[0], getIds[1]);
                                         }
                                     },500);
                                 }
                             });
                         }
                        }

                         // The bar weights are set directly, with no animation, so rows redrawn
                         // while scrolling do not replay the fill.
                         LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)progress2.getLayoutParams();
                         param1.weight = (presenter.getChildTasks(position).get(i).taskProgress);
                         progress2.setLayoutParams(param1);
                         LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams)progress3.getLayoutParams();
                         param2.weight = (presenter.getChildTasks(position).get(i).taskGoal - presenter.getChildTasks(position).get(i).taskProgress );
                         progress3.setLayoutParams(param2);
                         viewHolder.chaildTaskLayout.addView(chtask);

                     }
            }else{
                viewHolder.chaildTaskLayout.setVisibility(View.GONE);
                viewHolder.totaskDetail.setImageResource(R.drawable.down);//down
            }
            // Returned with the holder in its tag, so the ListView can hand it back as
            // convertView.
            return temp;
        }
    }

    /**
     * 动画控制progress条变化
     * @param progress the progress bar view whose weight is animated
     * @param end the final weight
     */
    private void doProgressAnim( final View progress, final int end) {
        // The weight goes from 0 to end over 800ms. A null view is skipped, so nothing is
        // animated.
        if (progress != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0,end);
            valueAnimator.setDuration(800);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                @TargetApi(12)
                public void onAnimationUpdate(ValueAnimator animator) {

                    // An update is skipped if the animated fraction goes above 1. Otherwise the
                    // weight is end times the fraction; for example, end 4 at fraction 0.5 gives
                    // weight 2.0.
                    if (!(animator.getAnimatedFraction() > 1)) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)progress.getLayoutParams();
                        param.weight = (end * animator.getAnimatedFraction());
                        progress.setLayoutParams(param);
                    }
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Resting scroll value of the header, from getScrollY; 0 means not yet measured, and onScroll
     * takes it again.
     */
    private int initY = 0;
    /**
     * 获取当前listView的滑动位置
     */
    public int getScrollY() {
        // Before onCreateView there is no header, so 0 is returned and onScroll treats the
        // baseline as not yet measured.
        if (mHeadView == null) {
            return 0;
        }
        // The value is the header height minus its top, so it rises as the header scrolls up. For
        // example, height 500 at top 0 gives 500, and at top -200 gives 700, a difference of 200
        // from the baseline.
        int top = mHeadView.getTop();
        return -top + mHeadView.getHeight();
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onPayEvent(PayEvent event) {
        // Only result 0 reloads the kid's tasks; any other result, or a null event, changes
        // nothing. The presenter check covers an event arriving when no presenter exists.
        if (event != null && event.getResult() == 0) {
            if (null != presenter) {
                presenter.getKidTasks();
            }
        }

    }
}
