/*
 * Receives AppKeyThread and RegisterListener results and starts a LoginThread: what 0 registers,
 * what 1 logs in, any other value is ignored.
 */
package com.melralin.apps.xmpp.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melralin.apps.xmpp.prefs.PushPrefs;

final class ServiceHandler extends Handler {
    final AndroidPushService service;
    ServiceHandler(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        try {			
            switch (message.what) {
                case 0:
                    // Host and account are read from PushPrefs, not from message.obj, so they must
                    // be saved before the message is sent; the connection work runs on a new
                    // thread to keep it off the handler's thread.
                    new Thread(new LoginThread(service, PushPrefs.getHost(), PushPrefs.getAccount(), "YOUR_APP_KEY", true)).start();
                    break;
                case 1:
                    new Thread(new LoginThread(service, PushPrefs.getHost(), PushPrefs.getAccount(), "YOUR_APP_KEY", false)).start();
                    break;
            }
        } catch (Exception e) {
            Log.e("AndroidPushService", "mHandler--" + e.getMessage());
        }
    }
}
