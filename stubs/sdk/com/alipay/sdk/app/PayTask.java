// Stand-in for the Alipay SDK's PayTask: pay(orderInfo, showLoading), so the app runs without the
// vendor's payment service. No payment can be made here, so pay() answers unpaid, in the SDK's result
// format, with 6001 (user cancelled). Only a test may set a paid answer, through answerNextForTest; a paid
// answer (9000) first posts the payment notification to the order's notify_url, as the service's server does.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 6001 = the user cancelled; nothing was paid. */
    private static final String UNPAID_STATUS = "6001";
    private static final String PAID_STATUS = "9000";
    private static final String UNPAID_MEMO = "用户取消";

    /** Status for the next pay() only, set by a test; null means unpaid. */
    private static String nextStatusForTest;

    /**
     * The activity is ignored. The SDK shows its payment screens over it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Runs on the caller's (background) thread like the SDK's and returns
     * "resultStatus={...};memo={...};result={...}". No loading dialog is shown.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = takeNextStatusForTest();
        if (status == null) {
            return "resultStatus={" + UNPAID_STATUS + "};memo={" + UNPAID_MEMO + "};result={}";
        }
        if (PAID_STATUS.equals(status)) {
            notifyPaid(orderInfo);
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }

    /** Posts out_trade_no and trade_status TRADE_SUCCESS to the notify_url of the order string (a=b&c=d). */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            order.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Sends only these two fields and no signature. The service's notification also
                // carries the trade number, the amounts and a sign.
                out.write(("out_trade_no=" + order.get("out_trade_no") + "&trade_status=TRADE_SUCCESS")
                        .getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            Log.w("PayTask", "payment notification not delivered", e);
        }
    }

    /**
     * Test-only: makes only the NEXT pay() return the given resultStatus (e.g. "9000"); after that
     * pay() answers unpaid again. Nothing in the app calls it.
     */
    public static synchronized void answerNextForTest(String resultStatus) {
        nextStatusForTest = resultStatus;
    }

    private static synchronized String takeNextStatusForTest() {
        String status = nextStatusForTest;
        nextStatusForTest = null;
        return status;
    }
}
