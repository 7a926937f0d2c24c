package com.cyvenor.hupoz.service;

import com.melralin.apps.xmpp.prefs.PushPrefs;
import com.melralin.apps.xmpp.service.AndroidPushService;

import cyvenor.hupoz.R;

/**
 * The app's push service: the push client with this app's key and notification icon. Started and
 * stopped by the settings screen (push_checkbox).
 */
public class PushService extends AndroidPushService {
	// 推送平台的应用key，与ServiceHandler登录时用的密码相同
	public static final String APP_KEY = "YOUR_APP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		PushPrefs.saveValue("pref_notify_icon", R.drawable.logo_notification);
	}

	@Override
	protected String getAppKey() {
		return APP_KEY;
	}
}
