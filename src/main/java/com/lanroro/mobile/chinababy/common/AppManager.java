/*
 * Hands a downloaded APK file to the system installer by starting a view intent with the
 * package-archive MIME type.
 */
package com.lanroro.mobile.chinababy.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the package installer for a downloaded APK.
 */
public class AppManager {

    private AppManager() {
    }

    public static void Instanll(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a non-activity Context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
