// Stand-in for the Bugly SDK's CrashReport: initCrashReport only, so the app runs without the vendor's
// crash-report service. Crashes are left to the platform's own handler; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
