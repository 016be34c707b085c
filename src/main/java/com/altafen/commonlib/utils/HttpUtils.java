package com.altafen.commonlib.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue.
 */
public class HttpUtils {

    private static HttpUtils instance;

    private RequestQueue queue;

    private HttpUtils() {
    }

    /**
     * Lazily creates the one instance; synchronized so two threads cannot each create one.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    // builds a new queue for this application start
    public void initialize(Context context) {
        // A repeated initialize stops the old queue's dispatchers so they don't run beside the new
        // queue.
        if (queue != null) {
            queue.stop();
        }
        // The application context keeps the queue from holding an activity alive.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Null until initialize has been called.
     */
    public RequestQueue getQueue() {
        return queue;
    }
}
