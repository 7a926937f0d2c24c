/*
 * Background task that connects to the given host and then either logs in with account and
 * password, signalling the service on success, or sends a registration request. If the connection
 * is null or any step throws, it schedules a restart five minutes ahead (300000 ms) and stops the
 * service.
 */
package com.melralin.apps.xmpp.service;

import android.util.Log;

final class LoginThread implements Runnable {
    final AndroidPushService service;
    private String account = "";
    private String password = "";
    private String host = "";
    private boolean isRegister = false;
    private int attempts = 0;
    public LoginThread(AndroidPushService service, String host_, String account_, String password_, boolean isRegister_) {
        this.service = service;
        host = host_;
        account = account_;
        password = password_;
        isRegister = isRegister_;
    }

    @Override
    public final void run() {
        try {			
            // Both login and register are only reached once connect returns a non-null connection.
            if (service.connect(host) != null) {	
                if (!isRegister) {	
                    service.login(host, account, password, attempts);
                    // onLoggedIn runs only if login returns without throwing.
                    AndroidPushService.onLoggedIn(service.context);
                } else {	
                    service.register(host);
                }
            } else {			
                AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000L);
                Log.e("AndroidPushService", "LoginThread--connection is null");
                service.stopSelf();
            }
        } catch (Exception e) {
            AndroidPushService.scheduleRestart(service.context, System.currentTimeMillis() + 300000L);
            Log.e("AndroidPushService", "LoginThread--" + e.getMessage());
            service.stopSelf();
        }
    }
}
