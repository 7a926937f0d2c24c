package com.cyvenor.hupoz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvenor.hupoz.login.WelcomeActivity;

/**
 * Receives the broadcast of a tapped push notification (action "cyvenor.hupoz.notification_click",
 * sent by NotificationBar) and opens the app at its launcher page.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent welcome = new Intent(context, WelcomeActivity.class);
		welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(welcome);
	}
}
