/*
 * Shows one lesson whose id comes from the ITEMID extra, with a LessonDetailPresenter supplying
 * every text, price, cover and video value. onCreate builds the presenter first, because intView
 * and initTitle read from it, then registers for EventBus events and asks the presenter to load
 * the lesson. Its lifecycle callbacks are forwarded to the presenter. updateDateSuccese reveals
 * the play button and chooses between the fee strip and the duration label from the price and
 * membership. A MemberTipEvent swaps playback for a pay panel, and a successful PayEvent restores
 * it.
 */
package com.lanroro.mobile.chinababy.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.ImageLoadHelper;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.MemberTipEvent;
import com.lanroro.mobile.chinababy.model.PayEvent;
import com.lanroro.mobile.chinababy.presenter.LessonDetailPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LessonDetailActivity extends BaseActivity implements ILessonDetailView {

    private LessonDetailPresenter presenter;
    /**
     * Lesson id taken from the ITEMID extra, -1 when absent, and handed once to the presenter.
     */
    private int Id = 0;
    private TextView mTitle;
    private TextView mCreateTime;
    private TextView mConetent;
    private ImageView mTagPic;
    private TextView mTagName;
    private CommonTitleBar titleBar;
    private ImageView lessonCoverPic;//课程视频背景图
    private ImageView boFang;//播放图片
    private TextView mReduation;
    private LinearLayout tipLayout;//开通会员提醒条
    private TextView tvBuyMember;//开通会员按钮
    private ImageView imgClose;//关闭提醒
    private TextView tvMoney;//缴费金额
    private LinearLayout llNotMemberTip;
    private Button btnPay;
    private TextView tvTip1;
    private String memberTip = "尊敬的用户，视频售价x元，\n付费成为会员即可观看完整内容";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        Id = getIntent().getIntExtra("ITEMID", -1);
        // Must come before intView and initTitle, which read the presenter's getters and tagName.
        presenter = new LessonDetailPresenter(this, Id);
        intView();
        initTitle();
        // Paired with the unregister in onDestroy; the two @Subscribe handlers only run between
        // these calls.
        EventBus.getDefault().register(this);
        presenter.getLessonDetail();
    }

    private void initTitle() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(presenter.tagName);
        // The back button simply finishes this activity.
        titleBar.setLeftBtn(R.drawable.nav_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void intView() {
        mReduation = (TextView) findViewById(R.id.reduation);
        mTitle = (TextView) findViewById(R.id.lesson_title);
        mCreateTime = (TextView) findViewById(R.id.lesson_create_time);
        mConetent = (TextView) findViewById(R.id.lesson_content);
        mTagPic = (ImageView) findViewById(R.id.tag_pic);
        mTagName = (TextView) findViewById(R.id.tag_name);
        lessonCoverPic = (ImageView) findViewById(R.id.lesson_cover_pic);
        tipLayout = (LinearLayout) findViewById(R.id.layout_tip);
        tvBuyMember = (TextView) findViewById(R.id.tv_buy_member);
        imgClose = (ImageView) findViewById(R.id.img_close);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        llNotMemberTip = (LinearLayout) findViewById(R.id.ll_not_member_tip);
        btnPay = (Button) llNotMemberTip.findViewById(R.id.btn_pay);
        tvTip1 = (TextView) llNotMemberTip.findViewById(R.id.tv_tip_1);
        // Closing hides the fee strip only on this screen; updateDateSuccese or later events can
        // show it again.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LessonDetailActivity.this, RecharageActivity.class));
            }
        });
        tvBuyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LessonDetailActivity.this, RecharageActivity.class));
            }
        });
        // Initial choice: a priced lesson for an account with status 3, or a free lesson, shows
        // the duration; a priced lesson otherwise shows the fee strip with the price and hides the
        // duration.
        if (presenter.getPrice() > 0) {
            if(Account.getInstance().status==3){
                tipLayout.setVisibility(View.GONE);
                mReduation.setVisibility(View.VISIBLE);
            }else {
                tipLayout.setVisibility(View.VISIBLE);
                tvMoney.setText(presenter.getPrice() + "");
                mReduation.setVisibility(View.GONE);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
            mReduation.setVisibility(View.VISIBLE);
        }
        mReduation.setText(presenter.getDuration());
        mTitle.setText(presenter.getTitle());
        mCreateTime.setText(presenter.getCreateTime());
        mConetent.setText(presenter.getContent());
        mTagPic.setImageResource(presenter.picId);
        boFang = (ImageView) findViewById(R.id.bofang_img);
        // The cover is loaded into lessonCoverPic; both callbacks are left empty here.
        ImageLoadHelper.getInstance().loadBitmap(presenter.getCover(), lessonCoverPic, new ImageLoadHelper.ImageLoadRequest() {
            @Override
            public void onLoad(Bitmap bitmap) {

            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
        mTagName.setText(presenter.tagName);
        boFang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setRecored is called before each launch of the player.
                presenter.setRecored();
                Intent intent = new Intent(LessonDetailActivity.this, PlayVideoActivity.class);
                intent.putExtra("player_url", presenter.getVideoUrl());
                // Passes the play button's current pixel size to the player along with the URL.
                intent.putExtra("width", view.getWidth());
                intent.putExtra("height", view.getHeight());
                // A free lesson or a member gets the whole video; others get the preview.
                intent.putExtra("isComplete", presenter.getPrice() == 0 || Account.getInstance().isMember);
                startActivity(intent);
            }
        });
    }

    @Override
    public Activity getActivityForView() {
        return this;
    }

    /**
     * Lifecycle calls go to the presenter after the framework call; onDestroy unregisters from
     * EventBus first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        presenter.onDestroy();
    }


    @Override
    public void updateDateSuccese() {
        // The tipLayout check guards against calls before intView has bound the views. For price 0
        // the duration shows; for a price above 0, members see the duration and others the fee
        // strip.
        if (tipLayout != null) {
            boFang.setVisibility(View.VISIBLE);
            if (presenter.getPrice() > 0) {
                if(Account.getInstance().isMember){
                    tipLayout.setVisibility(View.GONE);
                    mReduation.setVisibility(View.VISIBLE);
                }else {
                    tipLayout.setVisibility(View.VISIBLE);
                    tvMoney.setText(presenter.getPrice() + "");
                    mReduation.setVisibility(View.GONE);
                }
            } else {
                tipLayout.setVisibility(View.GONE);
                mReduation.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void updateDateError() {

    }

    @Subscribe
    public void onMemberTipEvent(MemberTipEvent event) {
        tvTip1.setText(getMemberTip(presenter.getPrice()));
        llNotMemberTip.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        mReduation.setVisibility(View.GONE);
        boFang.setVisibility(View.GONE);
    }

    @Subscribe
    public void onPayEvent(PayEvent event) {
        // Only result 0 is handled; a null event or any other result leaves the screen unchanged.
        if (event != null && event.getResult() == 0) {
            tvTip1.setText(getMemberTip(presenter.getPrice()));
            llNotMemberTip.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            mReduation.setVisibility(View.VISIBLE);
            boFang.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Price is cast to int, so 29.9 shows as 29. The fixed prefix before the price is ten
     * characters, so the span starts at index 10 and covers the digits: for 30 it colours
     * characters 10 to 11 with #4398e5.
     */
    private SpannableString getMemberTip(float price) {
        String tip = "尊敬的用户，视频售价" + (int) price + "元，\n付费成为会员即可观看完整内容";
        SpannableString ss = new SpannableString(tip);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4398e5"));
        ss.setSpan(span, 10, 10 + ("" + (int) price).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
