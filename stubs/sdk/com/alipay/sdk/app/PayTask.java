// Stand-in for the Alipay SDK's PayTask: pay(orderInfo, showLoading), so the app runs without the
// vendor's payment service. No payment can be made here, so pay() answers unpaid, in the SDK's result
// format, with 6001 (user cancelled). Only a test may set a paid answer, through answerNextForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** 6001 = the user cancelled; nothing was paid. */
    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "用户取消";

    /** Status for the next pay() only, set by a test; null means unpaid. */
    private static String nextStatusForTest;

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
        return "resultStatus={" + status + "};memo={};result={}";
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
