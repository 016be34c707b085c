/*
 * Holds one optional Android Handler. Subclasses call notifyUpdate to send it a Message carrying a
 * code and a payload; the message is dropped when bindHandler was never called.
 */
package com.lanroro.mobile.chinababy.http;

import android.os.Handler;
import android.os.Message;

public abstract class HttpHelper {

    protected Handler handler = null;

    public void bindHandler(Handler handler) {
        this.handler = handler;
    }

    protected void notifyUpdate(int what, Object obj) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

}
