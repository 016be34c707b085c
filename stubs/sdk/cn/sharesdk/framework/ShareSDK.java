// Stand-in for ShareSDK: initSDK only, so the app runs without the vendor's share service.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /** The SDK loads its platform config here; there are no share platforms to load. */
    public static void initSDK(Context context) {
    }
}
