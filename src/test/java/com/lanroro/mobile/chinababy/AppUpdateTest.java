package com.lanroro.mobile.chinababy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanroro.mobile.chinababy.common.AppUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** App update (issue 12, J34): the service downloads the file, shows progress, then hands it to the installer. */
public class AppUpdateTest extends AppTestBase {

    @Test
    public void downloadShowsProgressThenStartsInstaller() throws Exception {
        Application app = (Application) app();
        Intent start = new Intent(app, AppUpdateService.class).putExtra("url", server.downloadUrl());
        // No flags, start id 1.
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // The replies' messages are run one at a time, reading the notification after each.
        Set<String> shown = new LinkedHashSet<>();
        Intent install = null;
        long end = System.currentTimeMillis() + 15000;
        // One task at a time, so each progress update is read; idling the looper at once would
        // show only the last notification.
        while (install == null && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
            Notification n = nm.getNotification(1234);
            if (n != null) {
                // Inflates the notification's remote views to read the shown text and bar.
                View v = n.contentView.apply(app, null);
                int bar = ((ProgressBar) v.findViewById(R.id.update_pbDownload)).getProgress();
                // Each state is kept once, as "text@bar".
                shown.add(((TextView) v.findViewById(R.id.update_tvProcess)).getText() + "@" + bar);
            }
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no installer started", install);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("app-update.apk", apk.getName());
        assertArrayEquals(server.downloadBytes(), Files.readAllBytes(apk.toPath()));

        assertTrue(shown.toString(), shown.contains("已下载0%@0"));
        boolean midway = false;
        for (String s : shown) {
            // Takes the number between the 3-character prefix and '%'; e.g. "已下载37%@37" gives 37.
            int p = Integer.parseInt(s.substring(3, s.indexOf('%')));
            // Needs a state strictly between 0 and 100 whose text matches its bar.
            midway |= p > 0 && p < 100 && s.endsWith("@" + p);
        }
        if (!midway) {
            fail("no progress between 0 and 100: " + shown);
        }
        // The progress notification is removed once the installer starts.
        assertNull(nm.getNotification(1234));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A download the server answers with an error status, or that finds no server, fails the update: nothing is installed. */
    @Test
    public void failedDownloadInstallsNothing() throws Exception {
        Application app = (Application) app();
        String closed;
        // Port 0 picks a free port. It is closed again at once, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort() + "/download/app-update.apk";
        }
        // Two failures: a path the server answers with an error, and a port nothing listens on.
        for (String url : new String[]{server.downloadUrl().replace("app-update", "missing"), closed}) {
            Intent start = new Intent(app, AppUpdateService.class).putExtra("url", url);
            AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
            // The service must stop on its own after a failure.
            await(() -> shadowOf(service).isStoppedBySelf());
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
            View v = n.contentView.apply(app, null);
            assertEquals(url, "更新失败", ((TextView) v.findViewById(R.id.update_tvProcess)).getText().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
