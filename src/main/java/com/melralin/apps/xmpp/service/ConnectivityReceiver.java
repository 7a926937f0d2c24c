/*
 * Broadcast receiver that calls the service's reconnect with the receiving context for every
 * broadcast it gets, without inspecting the intent; failures are only logged.
 */
package com.melralin.apps.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ConnectivityReceiver extends BroadcastReceiver {
    final AndroidPushService service;
    ConnectivityReceiver(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            service.reconnect(context);
        } catch (Exception e) {
            Log.e("AndroidPushService", "connectedReceive--" + e.getMessage());
        }
    }
}
