/*
 * Robolectric tests drive the parent classroom from the main screen to a lesson video. openTag
 * signs in, launches MainActivity, taps a tag cell in tab 4 and builds LessonListActivity from the
 * intent that tap started; openLesson goes on from that list into a lesson's detail. The detail's
 * play button starts the player, whose VideoView the tests seek to check where a non-member's
 * preview ends. The listCtl field carries the list's controller from openTag into the tests, so
 * they can compare the detail with its row and cycle the list through its lifecycle.
 */
package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.ui.LessonDetailActivity;
import com.lanroro.mobile.chinababy.ui.LessonListActivity;
import com.lanroro.mobile.chinababy.ui.PlayVideoActivity;
import com.lanroro.mobile.chinababy.ui.RecharageActivity;
import com.lanroro.mobile.chinababy.widget.CommonVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parent classroom (issue 9): tab 4's tags, a tag's lesson list, a lesson and its video. */
public class LessonTest extends AppTestBase {

    /** A priced lesson's preview for non-members: its first 30 s. */
    private static final int PREVIEW_MS = 30 * 1000;

    /**
     * Null until openTag runs; each openTag call replaces it, and after openLesson it still holds
     * the list that the detail was opened from.
     */
    private ActivityController<LessonListActivity> listCtl;

    /** J21: tab 4 of the main screen, a tag cell → the tag's lesson list titled with the tag. */
    @Test
    public void tagCellOpensItsLessonList() throws Exception {
        LessonListActivity list = openTag(R.id.l2);
        String s = screen(list);
        assertTrue(s, s.startsWith("行为文明") && s.contains("儿歌律动") && s.contains("节奏感训练"));
        // A hidden empty layout confirms the tag's list received rows rather than showing its
        // empty state.
        assertEquals(View.GONE, list.findViewById(R.id.empty_layout).getVisibility());
    }

    /** J22: rows show title, time, intro; pull-up loads page 2 and the "no more" footer; pull-down refreshes. */
    @Test
    public void lessonListPagesAndRefreshes() throws Exception {
        LessonListActivity list = openTag(R.id.l1);
        ListView lv = rows(list);
        assertEquals(10, lv.getAdapter().getCount());
        String s = screen(list);
        assertTrue(s, s.contains("如何培养孩子的专注力 | ") && s.contains("三个小游戏提升专注力"));

        pull(list.findViewById(R.id.pullToRefresh), true);
        // Waits on 13, the count once page 2 and the "no more" footer are in.
        await(() -> lv.getCount() == 13);
        // Selects the last position so the footer row is scrolled into view before screen reads
        // the list.
        lv.setSelection(12);
        settle(200);
        s = screen(list);
        assertTrue(s, s.contains("玩中学数学") && s.contains("没有更多了"));

        pull(list.findViewById(R.id.pullToRefresh), false);
        await(() -> lv.getCount() == 10);
        assertFalse(screen(list).contains("没有更多了"));
    }

    /** J23: a priced lesson's detail for a non-member: tag, title, intro, price tip → recharge. */
    @Test
    public void pricedLessonShowsPriceTip() throws Exception {
        LessonDetailActivity detail = openLesson(1);
        String s = screen(detail);
        assertTrue(s, s.contains("遵时守信") && s.contains("孩子发脾气怎么办") && s.contains("情绪管理入门"));
        assertTrue(s, s.contains("单课价格") && s.contains("9.9"));
        assertFalse(s.contains("7'0''"));
        // Row 1 is the row openLesson(1) tapped, so the detail must show that row's creation time.
        assertEquals(createTime(rows(listCtl.get()).getChildAt(1)), createTime(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.tv_buy_member).performClick();
        assertEquals(RecharageActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    /** J23 for a member: after the detail reply the tip goes and the duration shows; the video plays past the preview. */
    @Test
    public void memberSeesDurationAndWholeVideo() throws Exception {
        server.setKidMember(11, true);
        LessonDetailActivity detail = openLesson(1);
        // Membership only shows after the detail reply arrives, so the test waits for the tip to
        // hide instead of checking at once.
        await(() -> detail.findViewById(R.id.layout_tip).getVisibility() == View.GONE);
        assertTrue(screen(detail).contains("7'0''"));
        detail.findViewById(R.id.bofang_img).performClick();
        Activity player = startIntent(nextStarted(detail));
        // Seeking to exactly the preview limit would close a non-member's player; here the player
        // must stay open.
        video(player).seekTo(PREVIEW_MS);
        settle(1200);
        assertFalse(player.isFinishing());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_not_member_tip).getVisibility());
    }

    /** J24: the paid lesson's preview ends → player closes, member tip with pay; the row is marked watched. */
    @Test
    public void previewEndPostsMemberTipAndMarksWatched() throws Exception {
        LessonDetailActivity detail = openLesson(1);
        detail.findViewById(R.id.bofang_img).performClick();
        Intent play = nextStarted(detail);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.picBaseUrl() + "video/lesson_102.mp4", play.getStringExtra("player_url"));
        // The default passed is true, so this only passes if the intent sets the extra to false.
        assertFalse(play.getBooleanExtra("isComplete", true));
        View cover = detail.findViewById(R.id.lesson_cover_pic);
        // The width check above zero stops a missing extra, read as 0, from matching an unsized
        // cover.
        assertTrue(cover.getWidth() > 0 && cover.getWidth() == play.getIntExtra("width", 0)
                && cover.getHeight() == play.getIntExtra("height", 0));

        Activity player = startIntent(play);
        VideoView video = video(player);
        assertEquals(play.getStringExtra("player_url"), shadowOf(video).getVideoURIString());
        // One second before the limit the player stays open, and at the limit it finishes, which
        // pins the cutoff to PREVIEW_MS.
        video.seekTo(PREVIEW_MS - 1000);
        settle(1200);
        assertFalse(player.isFinishing());
        video.seekTo(PREVIEW_MS);
        settle(1200);
        assertTrue(player.isFinishing());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_not_member_tip).getVisibility());
        assertTrue(screen(detail).contains("尊敬的用户，视频售价9元，\n付费成为会员即可观看完整内容"));
        assertEquals(View.GONE, detail.findViewById(R.id.bofang_img).getVisibility());
        detail.findViewById(R.id.btn_pay).performClick();
        assertEquals(RecharageActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // Cycling the list through restart and resume makes it redraw; row 1, the lesson just
        // played, must then carry the watched mark while row 0 does not.
        listCtl.pause().stop().restart().start().resume();
        settle(200);
        View row = rows(listCtl.get()).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lesson_record).getVisibility());
        assertEquals(View.INVISIBLE, rows(listCtl.get()).getChildAt(0).findViewById(R.id.lesson_record).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as parent 3, waits for the task tab's kid load (it sets membership), opens tab 4, taps a tag cell. */
    private LessonListActivity openTag(int cellId) throws Exception {
        signIn("13800000003");
        MainActivity main = launch(MainActivity.class);
        // Tab 4 is opened only after this map is filled, so the membership-dependent checks that
        // follow don't race the kid load.
        await(() -> !TaskListModel.getIntence().taskModelHashMap.isEmpty());
        main.findViewById(R.id.tab4).performClick();
        settle(300);
        ListView tags = (ListView) main.findViewById(R.id.list);
        // The tag cells sit in the first row of the tag list; cellId picks which tag opens.
        tags.getChildAt(0).findViewById(cellId).performClick();
        // A one-element array lets the lambda keep the intent it found; each retry takes the next
        // started intent, so intents for other activities are passed over.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted(main)) != null && LessonListActivity.class.getName()
                .equals(next[0].getComponent().getClassName()));
        listCtl = Robolectric.buildActivity(LessonListActivity.class, next[0]).setup();
        settle(200);
        return listCtl.get();
    }

    /**
     * Always opens the l1 tag, then taps the row at the given on-screen child position and follows
     * the activity it starts.
     */
    private LessonDetailActivity openLesson(int row) throws Exception {
        LessonListActivity list = openTag(R.id.l1);
        rows(list).getChildAt(row).findViewById(R.id.layout).performClick();
        LessonDetailActivity detail = (LessonDetailActivity) follow(list);
        settle(300);
        return detail;
    }

    private static VideoView video(Activity player) {
        // The player's VideoView is taken as the first child of its CommonVideoView.
        return (VideoView) ((CommonVideoView) player.findViewById(R.id.common_videoView)).getChildAt(0);
    }

    private static String createTime(View root) {
        return ((TextView) root.findViewById(R.id.lesson_create_time)).getText().toString();
    }

    private static ListView rows(LessonListActivity list) {
        // The lesson rows live in the refreshable ListView inside the pull-to-refresh wrapper;
        // getChildAt on it counts only rows currently drawn.
        return ((PullToRefreshListView) list.findViewById(R.id.pullToRefresh)).getRefreshableView();
    }
}
