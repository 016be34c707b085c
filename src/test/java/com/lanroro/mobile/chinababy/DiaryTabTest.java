package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.ui.GrowthDiaryFragment;
import com.lanroro.mobile.chinababy.ui.LossionDetailActivity;
import com.lanroro.mobile.chinababy.ui.PublishActivity;
import com.lanroro.mobile.chinababy.ui.SplashActivity;
import com.lanroro.mobile.chinababy.ui.WebContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J14-J19: the growth-diary tab of MainActivity and its four child tabs, against the backend stand-in. */
public class DiaryTabTest extends AppTestBase {

    /**
     * Set by every call to pullList; tests read it only after opening a tab.
     */
    private MainActivity main;

    /** J14: the school tab shows announcements newest first; a row opens its HTML with its title. */
    @Test
    public void schoolAnnouncementsOpenAsWebPages() {
        ListView list = openTab(R.id.xiaoyuan, GrowthDiaryFragment.TAG_INDEX0_FRAGMENT);
        // Row 0 is the newest announcement; rows() joins a row's texts with " | ".
        assertTrue(rows(list).get(0).startsWith("春季运动会通知 | 本周五上午举行亲子运动会"));
        // Cleared first so that nextStarted below returns the intent from the click, not one from
        // app start.
        drainStarted(main);
        row(list, 1).findViewById(R.id.layout).performClick();
        Intent next = nextStarted(main);
        assertEquals(WebContentActivity.class.getName(), next.getComponent().getClassName());
        Activity web = startIntent(next);
        assertTrue(screen(web).contains("家长开放日"));
        // The page is loaded as data with a base URL rather than fetched, so the whole HTML string
        // is compared.
        String html = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertEquals("<h3>家长开放日</h3><p>欢迎家长来园观摩半日活动</p>", html);
    }

    /** Paging: pull-up adds the next page until the last, which ends pulling up; pull-down starts over. */
    @Test
    public void announcementsPageToTheLastPage() {
        PullToRefreshListView pull = pullList(R.id.xiaoyuan, GrowthDiaryFragment.TAG_INDEX0_FRAGMENT);
        ListView list = pull.getRefreshableView();
        assertEquals(10, list.getAdapter().getCount());
        pull(pull, true);
        // 13 = the first page of 10, two more rows, and the footer row at position 12.
        await(() -> list.getAdapter().getCount() == 13);
        List<String> rows = rows(list);
        assertTrue(rows.get(11).startsWith("开学典礼"));
        assertEquals("没有更多了", rows.get(12));
        pull(pull, true);
        // The count must stay at 13, so nothing can be awaited; a fixed wait shows the last page
        // has ended pulling up.
        settle(500);
        assertEquals(13, list.getAdapter().getCount());
        pull(pull, false);
        // Pull-down replaces both pages with the first one: back to 10 rows, footer gone.
        await(() -> list.getAdapter().getCount() == 10);
        assertFalse(screen(main).contains("正在加载..."));
    }

    /** J15: the class tab lists the current kid's missions, newest first. */
    @Test
    public void classMissionsOfTheKid() {
        ListView list = openTab(R.id.banji, GrowthDiaryFragment.TAG_INDEX1_FRAGMENT);
        List<String> rows = rows(list);
        // Two missions plus the footer row.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("大一班 | "));
        // Only the start and the end are pinned; the text between them is not fixed.
        assertTrue(rows.get(0).endsWith("认识春天 | 观察身边的花草，说说春天的变化 | 查看详情"));
        assertTrue(rows.get(1).contains("数字游戏"));
        assertEquals("没有更多了", rows.get(2));
    }

    /** J16: a mission's detail shows its class, time and sub-missions with their type labels. */
    @Test
    public void missionDetailShowsSubMissions() {
        ListView list = openTab(R.id.banji, GrowthDiaryFragment.TAG_INDEX1_FRAGMENT);
        drainStarted(main);
        // The detail opens from tv_detail, not from the whole row.
        row(list, 0).findViewById(R.id.tv_detail).performClick();
        Intent next = nextStarted(main);
        assertEquals(LossionDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = startIntent(next);
        ListView subs = ((PullToRefreshListView) detail.findViewById(R.id.list_clazz_detail)).getRefreshableView();
        // 7 rows: one class-and-time row, then six sub-missions, the last at position 6.
        await(() -> subs.getAdapter().getCount() == 7);
        List<String> rows = rows(subs);
        assertTrue(screen(detail).contains("认识春天"));
        // The time is matched by shape only, as yyyy-MM-dd HH:mm.
        assertTrue(rows.get(0).matches("大一班 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("课前任务 | 找一找 | 和家长一起找三种春天的花", rows.get(1));
        assertEquals("课后任务 | 画春天 | 回家画一幅春天的画", rows.get(6));
    }

    /** J17: my tab shows only this parent's diaries: text, time, area / school and the pictures. */
    @Test
    public void myDiariesShowTextPlaceAndPictures() {
        ListView list = openTab(R.id.my, GrowthDiaryFragment.TAG_INDEX2_FRAGMENT);
        View first = row(list, 0);
        List<String> texts = texts(first);
        // Four texts per row; positions 2 and 3 carry the diary text and area / school.
        assertEquals(4, texts.size());
        assertEquals("今天小明自己整理了玩具，还帮妈妈摆好了碗筷。", texts.get(2));
        assertEquals("朝阳区 / 阳光幼儿园", texts.get(3));
        // Only VISIBLE children count, so slots the adapter hides are not counted as pictures.
        assertEquals(2, visibleChildren((ViewGroup) first.findViewById(R.id.ll_img_container)));
        // 乐乐's diary belongs to another parent; allDiariesAndShare finds it in the all tab.
        assertFalse(String.join("\n", rows(list)).contains("乐乐"));
    }

    /** J18, after 发布 was opened and left: delete asks first, removes the row, and the stand-in no longer has the diary. */
    @Test
    public void deleteOneOfMyDiaries() {
        // Kid 11 is made a member, and the test waits until Account reports it before tab3 is
        // tapped.
        server.setKidMember(11, true);
        PullToRefreshListView pull = pullList(R.id.my, GrowthDiaryFragment.TAG_INDEX2_FRAGMENT);
        ListView list = pull.getRefreshableView();
        await(() -> Account.getInstance().isMember());
        drainStarted(main);
        main.findViewById(R.id.tab3).performClick();
        // tab3 only starts PublishActivity; it is built here from that intent and run to resumed.
        ActivityController<PublishActivity> publish = Robolectric.buildActivity(PublishActivity.class, nextStarted(main)).setup();
        publish.get().findViewById(R.id.title_left).performClick();
        // Leaving asks for confirmation; 确定 confirms and finishes the activity.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(publish.get().isFinishing());
        // Destroyed before the delete, so the delete runs with 发布 fully gone.
        publish.pause().stop().destroy();
        String gone = "今天小明自己整理了玩具，还帮妈妈摆好了碗筷。";
        // Row 0 is this diary, as myDiariesShowTextPlaceAndPictures shows.
        row(list, 0).findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定删除这篇日记吗？"));
        clickText(dialog.getWindow().getDecorView(), "删除");
        // One fewer than the 10 shown: the row leaves the adapter.
        await(() -> list.getAdapter().getCount() == 9);
        assertFalse(String.join("\n", rows(list)).contains(gone));
        pull(pull, false);
        // Waiting for a count other than 9 proves the reload replaced the rows; the diary still
        // missing shows the server dropped it too.
        await(() -> list.getAdapter().getCount() == 11);
        assertFalse(String.join("\n", rows(list)).contains(gone));
    }

    /** J17, J19: a diary without pictures shows no picture frame, also in a row that showed pictures before. */
    @Test
    public void diaryWithoutPicturesShowsNoPictures() {
        // Added last, so it is row 0 in both the my and the all tab.
        server.addDiaryWithoutPictures(11, "今天没有拍照。");
        assertNoPictures(openTab(R.id.my, GrowthDiaryFragment.TAG_INDEX2_FRAGMENT));
        main.findViewById(R.id.all).performClick();
        // The diary fragment is looked up again to reach the all tab's child list.
        Fragment diary = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX1_FRAGMENT);
        assertNoPictures(shownList(diary, GrowthDiaryFragment.TAG_INDEX3_FRAGMENT).getRefreshableView());
    }

    /** J19: all tab shows everyone's diaries; the share icon opens the share sheet and hides the hint for good. */
    @Test
    public void allDiariesAndShare() {
        ListView list = openTab(R.id.all, GrowthDiaryFragment.TAG_INDEX3_FRAGMENT);
        assertTrue(String.join("\n", rows(list)).contains("乐乐在公园跳绳跳了二十下。"));
        View hint = main.findViewById(R.id.sv_share);
        // The share hint starts out shown.
        assertEquals(View.VISIBLE, hint.getVisibility());
        drainStarted(main);
        main.findViewById(R.id.share_icon).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
        // Hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        main.findViewById(R.id.my).performClick();
        // Leaving the all tab and coming back does not show the hint again.
        main.findViewById(R.id.all).performClick();
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    /** No connection: a pull-down says so, stops loading and keeps the rows. */
    @Test
    public void noConnectionKeepsTheRows() throws Exception {
        PullToRefreshListView pull = pullList(R.id.my, GrowthDiaryFragment.TAG_INDEX2_FRAGMENT);
        ListView list = pull.getRefreshableView();
        // Port 0 binds a free port; once the socket closes nothing listens there, so requests to
        // it fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            // A static field: every request after this line goes to that port.
            Config.APP_BASE_URL = "http://127.0.0.1:" + s.getLocalPort() + "/v1";
        }
        pull(pull, false);
        // The loading text shows right after the pull and must be gone once the error toast
        // appears.
        assertTrue(screen(main).contains("正在加载..."));
        await(() -> "网络连接失败，请检查网络".equals(lastToast()));
        assertFalse(screen(main).contains("正在加载..."));
        // The 10 rows loaded earlier stay.
        assertEquals(10, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app with a stored session, opens the diary tab and the given child tab, and waits for its first rows. */
    private ListView openTab(int tabId, String tag) {
        return pullList(tabId, tag).getRefreshableView();
    }

    private PullToRefreshListView pullList(int tabId, String tag) {
        try {
            // storeSession throws a checked exception; it is rethrown unchecked so callers need no
            // throws clause.
            storeSession("13800000003");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // follow returns whatever the splash screen started, which must be MainActivity.
        main = (MainActivity) follow(launch(SplashActivity.class));
        // tab2 is tapped only once the kid id is set.
        await(() -> MyApplication.kidid != 0);
        main.findViewById(R.id.tab2).performClick();
        Fragment diary = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_INDEX1_FRAGMENT);
        // xiaoyuan is the child tab shown first; its rows are awaited even when another tab is
        // wanted.
        PullToRefreshListView pull = shownList(diary, GrowthDiaryFragment.TAG_INDEX0_FRAGMENT);
        if (tabId != R.id.xiaoyuan) {
            // The other child tabs are tapped inside the diary fragment's own view.
            diary.getView().findViewById(tabId).performClick();
            pull = shownList(diary, tag);
        }
        return pull;
    }

    /** The child tab's list once its first rows are in. */
    private static PullToRefreshListView shownList(Fragment diary, String tag) {
        View root = diary.getChildFragmentManager().findFragmentByTag(tag).getView();
        View pull = root.findViewById(R.id.list);
        // Child tabs name their list either R.id.list or R.id.list_clazz.
        PullToRefreshListView list = (PullToRefreshListView) (pull != null ? pull : root.findViewById(R.id.list_clazz));
        // Returns only once the adapter holds at least one row.
        await(() -> list.getRefreshableView().getAdapter().getCount() > 0);
        return list;
    }

    /** The row at the position as the list's own adapter draws it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh view, not one attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row's texts joined with " | ". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row assertions depend on this separator.
            out.add(String.join(" | ", texts(row(list, i))));
        }
        return out;
    }

    /** The first row, the diary without pictures, shows none, drawn anew or in the second row's view. */
    private static void assertNoPictures(ListView list) {
        assertTrue(texts(row(list, 0)).contains("今天没有拍照。"));
        assertEquals(0, visibleChildren((ViewGroup) row(list, 0).findViewById(R.id.ll_img_container)));
        View pictured = row(list, 1);
        assertEquals(2, visibleChildren((ViewGroup) pictured.findViewById(R.id.ll_img_container)));
        // Passing the pictured view as convertView checks that a recycled row hides the pictures
        // it showed.
        View rebound = list.getAdapter().getView(0, pictured, list);
        assertEquals(0, visibleChildren((ViewGroup) rebound.findViewById(R.id.ll_img_container)));
    }

    /**
     * INVISIBLE and GONE children both don't count.
     */
    private static int visibleChildren(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            n += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
