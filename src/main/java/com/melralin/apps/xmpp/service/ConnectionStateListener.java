/*
 * Reacts to XMPP connection events: a normal close and a close with error both call reconnect on
 * the first service reference, passing the second; the three reconnection callbacks only log.
 * Exceptions from reconnect are caught and logged, so neither close callback throws back into
 * Smack.
 */
package com.melralin.apps.xmpp.service;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;

final class ConnectionStateListener implements ConnectionListener {
    final AndroidPushService service;
    private AndroidPushService pushService;
    /**
     * The first argument is the object whose reconnect runs; the second is the argument handed to
     * reconnect.
     */
    public ConnectionStateListener(AndroidPushService service, AndroidPushService pushService) {
        this.service = service;
        this.pushService = pushService;		
    }

    @Override
    public final void connectionClosed() {
        try{
            // The log line runs only after reconnect returns normally.
            service.reconnect(pushService);
            Log.d("AndroidPushService", "connectionClosed");
        }catch(Exception e){
            Log.e("AndroidPushService", "connectionClosed: " + e.getMessage());			
        }
    }

    //如果服务器掉线则应该重新登录
    @Override
    public final void connectionClosedOnError(Exception error) {     	
        Log.d("AndroidPushService", "Connection close with error: " + error.getMessage());
        
        try{
            service.reconnect(pushService);
        }catch(Exception e){
            Log.e("AndroidPushService", "connectionClosedOnError: " +  error.getMessage());			
        }
    }
    @Override
    public final void reconnectingIn(int seconds) {
        Log.d("AndroidPushService", "reconnectingIn");
    }
    @Override
    public final void reconnectionFailed(Exception e) {
        Log.d("AndroidPushService", "reconnectionFailed");
    }
    @Override
    public final void reconnectionSuccessful() {
        Log.d("AndroidPushService", "reconnectionSuccessful");
    }
}
