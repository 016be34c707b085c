/*
 * Drives the task tab of MainActivity under Robolectric against the local backend. Each test signs
 * in, launches the activity and waits for the list header, then clicks rows, buttons and dialogs
 * and checks the texts, toasts and server state. The helpers read the ListView's adapter directly,
 * building each row with getView, so every assertion sees a freshly bound row. Position 0 is the
 * header, and medal n sits at position n + 1. The toast helper waits for the exact text and then
 * resets the shadow, so a later check cannot match an earlier toast.
 */
package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.ListView;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.common.Global;
import com.lanroro.mobile.chinababy.http.TaskHttpHelper;
import com.lanroro.mobile.chinababy.model.PayEvent;
import com.lanroro.mobile.chinababy.ui.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The task tab (MainActivity tab 1): MyTaskFragment and TaskListPresenter against the stand-in. */
public class TaskTabTest extends AppTestBase {

    /**
     * Every test that uses this board signs in as the same parent, whose first kid is kid 11. It
     * waits for the "剩余任务点亮" header text, so callers start only after the first task load has been
     * bound into the list.
     */
    private MainActivity openBoard() throws Exception {
        signIn("13800000003");
        MainActivity main = launch(MainActivity.class);
        awaitHeader(main, "剩余任务点亮");
        return main;
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    /**
     * Binds a fresh header row each time it is called, so repeated calls after an await see the
     * latest adapter data and not a stale view.
     */
    private static View header(Activity main) {
        return list(main).getAdapter().getView(0, null, list(main));
    }

    private static void awaitHeader(Activity main, String text) {
        // A count above 2 means the header, one more row and at least one medal row are present.
        // The count alone is not enough; the header text must also match, because a reload can
        // rebind the same count with old numbers.
        await(() -> list(main).getAdapter().getCount() > 2 && texts(header(main)).stream().anyMatch(t -> t.contains(text)));
    }

    /** Medal row n as the list binds it, with its child tasks shown (the arrow clicked if needed). */
    private static ViewGroup medal(Activity main, int n) {
        // The + 1 skips the header. Each call binds a new row, so the child list starts in the
        // adapter's default state and the detail arrow may need clicking again.
        View row = list(main).getAdapter().getView(n + 1, null, list(main));
        if (row.findViewById(R.id.task_detail).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.to_taskdatail).performClick();
        }
        return (ViewGroup) row.findViewById(R.id.task_detail);
    }

    private static String progress(ViewGroup children, int i) {
        return ((TextView) children.getChildAt(i).findViewById(R.id.progress_text)).getText().toString();
    }

    private static View light(ViewGroup children, int i) {
        return children.getChildAt(i).findViewById(R.id.light_view);
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(lastToast()));
        // The shadow is reset after the match so that the same text can be awaited again, as in
        // the test that expects " 无该操作权限" twice in a row.
        ShadowToast.reset();
    }

    @Test
    public void memberBoardShowsKidAndMedals() throws Exception {
        // The member flag is set on the server before sign-in, so the very first task load already
        // reports kid 11 as a member.
        server.setKidMember(11, true);
        MainActivity main = openBoard();
        List<String> head = texts(header(main));
        assertTrue(head.toString(), head.containsAll(List.of("小明", "5岁/阳光幼儿园", "小王子", "最美值 320",
                "本周剩余最美点亮 3 次", "剩余任务点亮 2 次")));
        assertEquals(3, ((ViewGroup) header(main).findViewById(R.id.beauty_pic)).getChildCount());
        assertEquals(View.GONE, header(main).findViewById(R.id.novip_layout).getVisibility());
        // The adapter count minus the header and the one extra row gives the number of medal rows,
        // which is 2 for kid 11's current stage.
        assertEquals(2, list(main).getAdapter().getCount() - 2);
        ViewGroup first = medal(main, 0);
        assertTrue(texts(first).containsAll(List.of("按时起床", "2/7天", "自己穿衣", "1/5天", "作息时间表")));
        assertTrue(light(first, 0).isEnabled());
        ViewGroup second = medal(main, 1);
        assertEquals("完成", progress(second, 0));
        assertEquals("失败", progress(second, 1));
        // Loading the board records the shown kid as MyApplication.kidid, which later task calls
        // depend on.
        assertEquals(11, MyApplication.kidid);
    }

    @Test
    public void nonMemberSeesRechargeHeaderAndCannotLight() throws Exception {
        MainActivity main = openBoard();
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.novip_layout).getVisibility());
        assertTrue(texts(header(main)).contains("小明"));
        ViewGroup first = medal(main, 0);
        assertEquals("2/7天", progress(first, 0));
        assertFalse(light(first, 0).isEnabled());
        assertFalse(light(first, 1).isEnabled());
        // Kid 11 is not a member here. Both the button and the direct helper call reach the
        // server, which checks membership before anything else and answers 1013, shown as a toast
        // with a leading space.
        header(main).findViewById(R.id.add_beaty).performClick();
        awaitToast(" 无该操作权限");
        TaskHttpHelper.getInstance().addLight(11, 11112);
        awaitToast(" 无该操作权限");
        // The refused call must leave the beauty value unchanged at 320.
        assertTrue(texts(header(main)).contains("最美值 320"));
    }

    /** The board's view made anew (the tab detached and attached again) still reloads after a payment. */
    @Test
    public void newBoardViewReloadsAfterPayment() throws Exception {
        MainActivity main = openBoard();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment board = fm.findFragmentByTag(MainActivity.TAG_INDEX0_FRAGMENT);
        // Detaching and then reopening sub-page 0 makes the fragment build a new view. This checks
        // that the payment listener still reaches the rebuilt board.
        fm.beginTransaction().detach(board).commit();
        fm.executePendingTransactions();
        main.gotoSubPage(0);
        fm.executePendingTransactions();
        awaitHeader(main, "剩余任务点亮");
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.novip_layout).getVisibility());
        // The member flag is changed before the event is posted, so the reload that PayEvent
        // triggers finds the kid paid and hides the recharge layout.
        server.setKidMember(11, true);
        EventBus.getDefault().post(new PayEvent(0));
        await(() -> header(main).findViewById(R.id.novip_layout).getVisibility() == View.GONE);
    }

    @Test
    public void switchKidShowsThatKidsBoard() throws Exception {
        server.setKidMember(11, true);
        MainActivity main = openBoard();
        main.findViewById(R.id.baby_select_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup kids = (ViewGroup) dialog.findViewById(R.id.kid_content);
        // The dialog lists the kids that the server returns for this parent: 11 and 12, in seed
        // order.
        assertEquals(2, kids.getChildCount());
        kids.getChildAt(1).performClick();
        awaitHeader(main, "小公主");
        assertFalse(dialog.isShowing());
        assertTrue(texts(header(main)).containsAll(List.of("小红", "4岁/阳光幼儿园", "最美值 150", "本周剩余最美点亮 1 次")));
        assertEquals("小红", ((TextView) main.findViewById(R.id.title_bebyname)).getText().toString());
        assertEquals(12, MyApplication.kidid);
        // 小红 is not a member: the recharge header comes back for her.
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.novip_layout).getVisibility());
    }

    @Test
    public void addBeautyUntilTheWeeklyLimit() throws Exception {
        server.setKidMember(11, true);
        MainActivity main = openBoard();
        // The server allows 3 clicks this week. Each one adds 1 and lowers the allowance, so
        // beauty goes 320 → 321 → 322 → 323 while the remaining count goes 3 → 2 → 1 → 0.
        header(main).findViewById(R.id.add_beaty).performClick();
        awaitToast("增加最美值成功");
        awaitHeader(main, "最美值 321");
        assertTrue(texts(header(main)).contains("本周剩余最美点亮 2 次"));
        for (int n = 1; n >= 0; n--) {
            header(main).findViewById(R.id.add_beaty).performClick();
            awaitHeader(main, "本周剩余最美点亮 " + n + " 次");
        }
        assertTrue(texts(header(main)).contains("最美值 323"));
        assertFalse(header(main).findViewById(R.id.add_beaty).isEnabled());
        // With the allowance at 0 the button is disabled, so the server's 1015 refusal is reached
        // through the helper directly.
        TaskHttpHelper.getInstance().addBeauty(11);
        awaitToast(" 已到达上限");
    }

    @Test
    public void lightTasksOncePerRunForContinuousOnes() throws Exception {
        server.setKidMember(11, true);
        MainActivity main = openBoard();
        // Child 1 is a cumulative task. Lighting it uses up one of the daily task lights (2 → 1)
        // and raises its progress from 1/5 to 2/5.
        light(medal(main, 0), 1).performClick();
        awaitToast("点亮成功");
        awaitHeader(main, "剩余任务点亮 1 次");
        assertEquals("2/5天", progress(medal(main, 0), 1));

        // Child 0 is a continuous task, which does not touch the daily task-light count. After one
        // light it is disabled in the list, and a click on it only produces a toast.
        light(medal(main, 0), 0).performClick();
        awaitToast("点亮成功");
        await(() -> "3/7天".equals(progress(medal(main, 0), 0)));
        View lit = light(medal(main, 0), 0);
        assertFalse(lit.isEnabled());
        lit.performClick();
        awaitToast("已到达上限！");

        // A new run allows the click again; the stand-in refuses a second light on the same day.
        Global.getInstance().init(app());
        light(medal(main, 0), 0).performClick();
        awaitToast("今日已点亮过任务");
        assertEquals("3/7天", progress(medal(main, 0), 0));
    }

    @Test
    public void resetFailedTask() throws Exception {
        server.setKidMember(11, true);
        MainActivity main = openBoard();
        ViewGroup second = medal(main, 1);
        assertEquals("失败", progress(second, 1));
        assertEquals(View.GONE, light(second, 1).getVisibility());
        // A failed task hides its light button and offers the again view. The reset call sets the
        // task back to progress 0, so its light button is enabled again.
        second.getChildAt(1).findViewById(R.id.agin_view).performClick();
        awaitToast("重设成功");
        await(() -> "0/5天".equals(progress(medal(main, 1), 1)));
        assertTrue(light(medal(main, 1), 1).isEnabled());
    }

    @Test
    public void lockStopsBeautyAndLights() throws Exception {
        server.setKidMember(11, true);
        signIn("13800000003");
        SettingActivity setting = launch(SettingActivity.class);
        TextView lock = (TextView) setting.findViewById(R.id.rengwu_switch);
        // The lock dialog's choices are found by searching every window's views, because the
        // dialog is not reached through the activity.
        lock.performClick();
        View choice = null;
        for (View v : WindowInspector.getGlobalWindowViews()) {
            choice = choice != null ? choice : v.findViewById(R.id.id10);
        }
        choice.performClick();
        awaitToast("10分钟之内不能点亮任务");
        assertEquals("已锁定", lock.getText().toString());
        assertFalse(lock.isEnabled());

        MainActivity main = launch(MainActivity.class);
        awaitHeader(main, "剩余任务点亮 2 次");
        header(main).findViewById(R.id.add_beaty).performClick();
        awaitToast("已锁定！");
        light(medal(main, 0), 1).performClick();
        awaitToast("已锁定！");
        // The locked clicks produce toasts only. The settle, refetch, settle sequence gives any
        // request that might have been sent time to land, and the values must still be unchanged:
        // 320, 2 left, 1/5.
        settle(600);
        TaskHttpHelper.getInstance().getKidTasks(11);
        settle(600);
        assertTrue(texts(header(main)).containsAll(List.of("最美值 320", "剩余任务点亮 2 次")));
        assertEquals("1/5天", progress(medal(main, 0), 1));
    }

    @Test
    public void stageUpDialogAfterTheLastMedalIsDone() throws Exception {
        // Kid 12's first medal needs one more light on child 1 (4/5 → 5/5). That finishes the last
        // medal of the stage, so the server moves the kid to stage 2 and adds 5 to beauty (150 + 5
        // = 155).
        server.setKidMember(12, true);
        MainActivity main = openBoard();
        main.findViewById(R.id.baby_select_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.kid_content)).getChildAt(1).performClick();
        awaitHeader(main, "小公主");
        ViewGroup first = medal(main, 0);
        assertEquals("4/5天", progress(first, 1));
        light(first, 1).performClick();
        awaitToast("点亮成功");
        // The wait looks specifically for the dialog with a duration view, because the kid-picker
        // dialog from earlier is also a Robolectric shadow dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.duration) != null
                && ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("恭喜你的孩子小红", "已经可以进入第2阶段", "155", "12天")));
        // After the stage change the list reloads, and its first medal row belongs to stage 2.
        assertEquals("礼貌勋章", ((TextView) list(main).getAdapter().getView(1, null, list(main))
                .findViewById(R.id.taskname)).getText().toString());
    }
}
