/*
 * Builds a fixed menu of eleven lesson tags from two parallel arrays of drawable ids and names. On
 * a tap it prepares the shared LessonListInfo for that tag and asks LessonHttpHelper for its first
 * page. The lesson list screen opens only when the reply carries code 0. Other codes are toasted
 * through ToastHttpRecive, and network failures show a no-connection toast. The Handler is bound
 * in onResume and unbound in onPuse.
 */
package com.lanroro.mobile.chinababy.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altafen.commonlib.utils.ToastUtils;
import com.lanroro.mobile.chinababy.R;
import com.lanroro.mobile.chinababy.common.SkipUtils;
import com.lanroro.mobile.chinababy.common.ToastHttpRecive;
import com.lanroro.mobile.chinababy.http.LessonHttpHelper;
import com.lanroro.mobile.chinababy.model.LessonListInfo;
import com.lanroro.mobile.chinababy.model.LessonTag;
import com.lanroro.mobile.chinababy.ui.ILessonTagFragment;

import java.util.ArrayList;
import java.util.List;

public class LessonTagPresenter extends BaseActivityPresenter {
    private static final String Tag = "LessonTagPresenter";
    private ILessonTagFragment fragment;
    private List<LessonTag> lessonTagList = new ArrayList<>();
    private Handler handler;


    /**
     * ids and names are parallel arrays of 11 entries: index i pairs ids[i] with names[i], and
     * that tag gets tagId i + 1.
     */
    private int[] ids = {R.drawable.time, R.drawable.politeness, R.drawable.rule, R.drawable.unite, R.drawable.independent,
            R.drawable.ceremony, R.drawable.care, R.drawable.endurance, R.drawable.share, R.drawable.praise, R.drawable.task};

    private String[] names = {"遵时守信", "行为文明", "恪守规则", "团队意识", "独立精神", "行为礼仪",
            "关心他人", "挫折耐力", "乐于分享", "善于赞美", "精品课堂"};

    public LessonTagPresenter(ILessonTagFragment frag) {
        this.fragment = frag;
        initTag();
        initHandler();


    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 101: lesson list result, 102: network failure
                if (msg.what == LessonHttpHelper.GET_TAGLIST_SUCCSE) {
                    int resultCode = (int) msg.obj;
                    if (resultCode == 0) {
                        // The list screen opens only after the first page arrives, so it starts
                        // with data already in LessonListInfo.
                        SkipUtils.toLessonListActivity(fragment.getActivityForView());
                    } else {
                        ToastHttpRecive.toast(fragment.getActivityForView(), resultCode);
                    }
                } else if (msg.what == LessonHttpHelper.GET_TAGLIST_ERROE) {
                    ToastUtils.show(fragment.getActivityForView(), R.string.no_connected);
                }
            }
        };
    }

    private void initTag() {
        // The bound 11 matches both array lengths; resizing either array needs this bound changed
        // too.
        for (int i = 0; i < 11; i++) {
            LessonTag tag = new LessonTag();
            // tagId is 1-based, so index 0 becomes tagId 1 and gotoTagList later subtracts 1 to
            // find the arrays again.
            tag.tagId = i + 1;
            tag.tagIconId = ids[i];
            tag.tagName = names[i];
            lessonTagList.add(tag);
        }

    }


    public List<LessonTag> getLessonTagList() {
        return lessonTagList;
    }

    /**
     * May set the list to null; getSize and getTag treat null as empty, and the add methods create
     * a new list.
     */
    public void setLessonTagList(List<LessonTag> lessonTagList) {
        this.lessonTagList = lessonTagList;
    }

    public void addLessonList(List<LessonTag> lessonTagList) {
        if (this.lessonTagList == null) {
            this.lessonTagList = new ArrayList<>();
        }
        this.lessonTagList.addAll(lessonTagList);
    }

    public void addLesson(LessonTag tag) {
        if (this.lessonTagList == null) {
            this.lessonTagList = new ArrayList<>();
        }
        this.lessonTagList.add(tag);

    }

    public int getSize() {
        return lessonTagList == null ? 0 : lessonTagList.size();
    }

    public LessonTag getTag(int position) {
        // Returns null for a null list or a position at or past the end.
        return lessonTagList != null && lessonTagList.size() > position ? lessonTagList.get(position) : null;
    }

    public void gotoTagList(int tagId) {
        Log.d(Tag, "tadId" + tagId);
        // resetData runs before the new tag fields are written, so the reset cannot overwrite
        // them.
        LessonListInfo.getInstance().resetData();
        // tagId must be 1..11 because it indexes the fixed arrays, not lessonTagList: tagId 3
        // reads names[2] and ids[2], while 0 or 12 throws ArrayIndexOutOfBoundsException.
        LessonListInfo.getInstance().tagName = names[tagId - 1];
        LessonListInfo.getInstance().tagId = tagId;
        LessonListInfo.getInstance().picId = ids[tagId - 1];
        LessonHttpHelper.getInstance().reqList(tagId, 0);

    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Bound on resume so a tap's list reply opens the next screen only while this screen is
        // active.
        LessonHttpHelper.getInstance().bindHandler(handler);
    }

    @Override
    public void onPuse() {
        LessonHttpHelper.getInstance().bindHandler(null);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
