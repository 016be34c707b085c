// Stand-in for the Umeng push SDK's PushAgent: getInstance, register and onAppStart, so the app runs
// without the vendor's push service. There is no service to register with, so register answers
// onFailure (later, on the main thread, as the SDK does); no device token is made up.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "no push service here");
            }
        });
    }

    /** The SDK counts app starts for its statistics; there is nothing to count for here. */
    public void onAppStart() {
    }
}
