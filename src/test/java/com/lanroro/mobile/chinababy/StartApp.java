package com.lanroro.mobile.chinababy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as the phone would: the backend stand-in on loopback, the manifest's
 * launcher activity, each started activity followed, each screen printed, the last one saved as
 * target/start-screen.png. Not part of the default test run (see README).
 * -Dstart.session=PHONE starts with a stored session that the stand-in issued for that parent.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // An empty property means starting with nothing stored.
        String phone = System.getProperty("start.session", "");
        if (!phone.isEmpty()) {
            storeSession(phone);
        }
        PackageManager pm = app().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app().getPackageName());
        // Falls back to SplashActivity when the manifest resolves no launcher intent.
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), "com.lanroro.mobile.chinababy.ui.SplashActivity");
        }
        Activity current = startIntent(launch);
        print(current);
        Intent next;
        while (true) {
            // 2500 ms covers a screen's delayed start, such as the splash screen's.
            settle(2500);
            next = shadowOf(current).getNextStartedActivity();
            // The walk ends at the first screen that starts nothing.
            if (next == null) {
                break;
            }
            current = startIntent(next);
            print(current);
        }
        // Lets the last screen's content load before the final print.
        settle(1500);
        print(current);
        save(current, new File("target/start-screen.png"));
    }

    private static void print(Activity a) {
        System.out.println("[screen] " + a.getClass().getSimpleName() + ": " + screen(a));
    }

    private static void save(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor view is measured and laid out at 720x1280 here, because it is not laid out at
        // that size on its own.
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // The canvas gets real pixels only because the class runs in native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + file.getPath());
    }
}
