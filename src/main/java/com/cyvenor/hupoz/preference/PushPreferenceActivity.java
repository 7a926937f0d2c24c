/*
 * Shows the settings screen from a preference resource; when the screen is destroyed, it reads two
 * checkboxes from the default shared preferences and starts or stops PushService and MapService to
 * match them.
 */
package com.cyvenor.hupoz.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.cyvenor.hupoz.service.MapService;
import com.cyvenor.hupoz.service.PushService;

import cyvenor.hupoz.R;

public class PushPreferenceActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preference);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key counts as true, so both services are started if the user has never changed
		// these checkboxes.
		boolean enablePush = settings.getBoolean("push_checkbox", true);

		if(enablePush){
			startService(new Intent(this, PushService.class));
		}else{
			stopService(new Intent(this, PushService.class));
		}

		boolean enableLocation = settings.getBoolean("location_checkbox", true);

		if(enableLocation){
			startService(new Intent(this, MapService.class));
		}else{
			stopService(new Intent(this, MapService.class));			
		}

	}

	@Override
	public void finish() {
		super.finish();

		// Runs after super.finish() so that these two animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}
}
