/*
 * Runs the app-key check off the main thread, stores the returned host, account and port in
 * PushPrefs, then turns the result code into a Handler message or stops the service. Code 0 leads
 * ServiceHandler to start a registration and code 1 a login.
 */
package com.melralin.apps.xmpp.service;

import android.os.Message;
import android.util.Log;

import com.melralin.apps.xmpp.prefs.PushPrefs;

final class AppKeyThread implements Runnable {
    final AndroidPushService service;
    AppKeyThread(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Log.d("AndroidPushService", "AppKeyThread--checking app...");
            AppKeyInfo appKeyInfo = service.checkAppKey(); 
            Log.d("AndroidPushService", "AppKeyThread--checking app msg: " + appKeyInfo.message);
            
            // These are saved before the code is checked, so they are written even when the check
            // fails; ServiceHandler reads them back from prefs rather than from the message
            // object.
            PushPrefs.saveValue("pref_push_host", appKeyInfo.host);
            PushPrefs.saveValue("pref_push_account", appKeyInfo.account);
            PushPrefs.saveValue("pref_push_port", appKeyInfo.port);

            if (appKeyInfo.code == 0) {			
                Message message = new Message();
                message.what = 0;
                message.obj = appKeyInfo;

                service.mHandler.sendMessage(message);
            } else if (appKeyInfo.code == 1) {			
                Message message = new Message();
                message.what = 1;
                message.obj = appKeyInfo;

                service.mHandler.sendMessage(message);
            } else if (appKeyInfo.code == -10) {			
                Log.e("AndroidPushService", "error when checking app key, please contact admin");
                service.stopSelf();
            }else{
                Log.e("AndroidPushService", appKeyInfo.message);		
                service.stopSelf();
            }
        } catch (Exception e) {
            // An exception is only logged; the service keeps running and no follow-up message is
            // sent.
            Log.e("AndroidPushService", "AppKeyThread--" + e.getMessage());
        }
    }
}
