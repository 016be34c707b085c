/*
 * Drives buying a membership through the real screens under Robolectric. Each test signs in a
 * parent and opens the recharge screen from the task tab's link and dialog. It then taps pay and
 * checks the results the app posts on the EventBus and the orders the server counted. openRecharge
 * registers PayResults, so it must run before any pay click. The tests wait for memberAfter to
 * turn non-null before asserting, which ensures the app has finished handling the last event.
 */
package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanroro.mobile.chinababy.common.Config;
import com.lanroro.mobile.chinababy.model.Account;
import com.lanroro.mobile.chinababy.model.PayEvent;
import com.lanroro.mobile.chinababy.model.TaskListModel;
import com.lanroro.mobile.chinababy.model.TaskModel;
import com.lanroro.mobile.chinababy.ui.RecharageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a membership (J33): price, Alipay unpaid and paid answers, WeChat not installed. */
public class MembershipTest extends AppTestBase {

    /** The payment results the app posts, and the membership once the app has handled the last one. */
    public static class PayResults {
        /**
         * The event can be posted from a thread other than the test's, and the test reads the list
         * while it polls, so a thread-safe list is used.
         */
        final List<Integer> results = new CopyOnWriteArrayList<>();
        /**
         * This stays null until the first event has been handled. It is volatile so that the test
         * thread sees the value written on the main looper.
         */
        volatile Boolean memberAfter;

        @Subscribe
        public void onPayEvent(PayEvent event) {
            results.add(event.getResult());
            // The membership is not read here. It is read on a main-looper message placed ahead of
            // everything else queued, so it reflects the state after the current dispatch has
            // returned.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> memberAfter = Account.getInstance().isMember());
        }
    }

    private final PayResults pay = new PayResults();

    @Test
    public void showsMemberPrice() throws Exception {
        Activity recharge = openRecharge();
        assertTrue(screen(recharge).contains("会员付费"));
        TextView price = (TextView) recharge.findViewById(R.id.tv_money_value);
        // The price label is filled only after the fetch answers, so the test polls for the
        // expected text instead of reading it once.
        await(() -> "198.0元".equals(price.getText().toString()));
    }

    /** A price that could not be fetched is asked for again 10 s later while the screen is open, and not once it is left. */
    @Test
    public void priceAskedAgainOnlyWhileOpen() throws Exception {
        signIn("13800000003");
        String backend = Config.APP_BASE_URL;
        // Binding port 0 takes a free port, and closing the socket at once leaves an address where
        // nothing listens, so the price fetch fails quickly.
        try (ServerSocket s = new ServerSocket(0)) {
            Config.APP_BASE_URL = "http://127.0.0.1:" + s.getLocalPort() + "/v1";
        }
        // Both screens start while the backend is unreachable. One stays open and the other is
        // finished before the retry is due.
        Activity open = launch(RecharageActivity.class);
        Activity left = launch(RecharageActivity.class);
        settle(1000);
        // Restoring the base URL before the 10 s delay elapses lets the retry succeed.
        Config.APP_BASE_URL = backend;
        left.finish();
        // The label is recorded after finish, so the final comparison shows that the finished
        // screen was not refilled.
        String before = price(left);
        // This advances the main looper's clock by exactly the retry delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> "198.0元".equals(price(open)));
        settle(500);
        assertEquals(before, price(left));
    }

    private static String price(Activity recharge) {
        return ((TextView) recharge.findViewById(R.id.tv_money_value)).getText().toString();
    }

    @Test
    public void unpaidAlipayLeavesNonMember() throws Exception {
        Activity recharge = openRecharge();
        recharge.findViewById(R.id.btn_pay).performClick();
        await(() -> pay.memberAfter != null);
        // A single posted result of 1, with membership still false, marks the unpaid case. The
        // order is created on the server all the same, and the screen stays open.
        assertEquals("[1]", pay.results.toString());
        assertFalse(pay.memberAfter);
        assertEquals(1, server.orderCount());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void paidAlipayMakesMemberOnServer() throws Exception {
        Activity recharge = openRecharge();
        // This object is kept to detect the reload: a new TaskModel for kid 11 replaces it once
        // the task tab refetches.
        TaskModel before = TaskListModel.getIntence().taskModelHashMap.get(11);
        // The next PayTask answers with status 9000. The assertions below show that the app treats
        // this as paid: result 0, membership true, and status 3.
        PayTask.answerNextForTest("9000");
        recharge.findViewById(R.id.btn_pay).performClick();
        // On success the screen finishes itself, and the event handling must also have completed.
        await(() -> recharge.isFinishing() && pay.memberAfter != null);
        assertEquals("[0]", pay.results.toString());
        assertTrue(pay.memberAfter);
        assertEquals(3, Account.getInstance().status);
        // the task tab reloads the kid from the stand-in, which the payment notification made a member
        await(() -> TaskListModel.getIntence().taskModelHashMap.get(11) != before);
        assertTrue(Account.getInstance().isMember());
        assertEquals(1, server.orderCount());
    }

    @Test
    public void wechatNotInstalled() throws Exception {
        Activity recharge = openRecharge();
        recharge.findViewById(R.id.cb_check_wx).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        // Choosing WeChat still creates the order, then stops at the install check. So one order
        // exists, no payment result is posted, and the screen stays open.
        await(() -> "请安装最新版微信".equals(lastToast()));
        assertEquals(1, server.orderCount());
        assertTrue(pay.results.isEmpty());
        assertFalse(recharge.isFinishing());
    }

    /** Task tab of a parent with kids → "开通会员" link → recharge dialog → RecharageActivity. */
    private Activity openRecharge() throws Exception {
        signIn("13800000003");
        MainActivity main = launch(MainActivity.class);
        // Registration has to precede the pay click, otherwise the PayEvent would not reach the
        // collector.
        EventBus.getDefault().register(pay);
        // Kid 11 has to be loaded before the task tab shows the member link.
        await(() -> MyApplication.kidid == 11);
        main.findViewById(R.id.tv_recharage_member).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screen(main), dialog != null && dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), "开通会员");
        // Tapping 开通会员 in the dialog starts the recharge screen from main.
        Activity recharge = follow(main);
        assertTrue(recharge instanceof RecharageActivity);
        return recharge;
    }
}
