// Stand-in for the JPush SDK: setDebugMode, init and setAliasAndTags, so the app runs without the
// vendor's push service. Nothing is sent anywhere; no push message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Does nothing. The SDK would register the device with its push service here.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: no push service here");
        }
    }

    /**
     * Keeps nothing (there is no push service to bind the alias to) and answers 0 = set, later on the
     * main thread the way the SDK answers, so the login that waits for it can go on.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (debugMode) {
            Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
