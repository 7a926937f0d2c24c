/*
 * Runs the main page. onCreate loads the stored user through SQLiteManager into the shared
 * StaticClass fields, creates the shared bitmap LruCache once, and wires six views to onClick. It
 * also starts the location and push services when their settings, which default to on, allow it.
 * onResume shows the user name and "@" campus from those shared fields. Each entry view opens its
 * page for a result through enter(). onActivityResult acts only when the profile page returns
 * CLOSE_COMMAND: it opens RegisterActivity and closes this page. IsMainPageExist is true from
 * onCreate until onDestroy.
 */
package com.cyvenor.hupoz.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.groupchat.GroupChatActivity;
import com.cyvenor.hupoz.login.RegisterActivity;
import com.cyvenor.hupoz.message.MessageActivity;
import com.cyvenor.hupoz.profile.ProfileActivity;
import com.cyvenor.hupoz.radar.AvatarWallActivity;
import com.cyvenor.hupoz.service.MapService;
import com.cyvenor.hupoz.service.PushService;
import com.cyvenor.hupoz.timeline.TimeLineActivity;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.SwitchSchool;

/**
 * 主页面：时光、群聊、雷达、消息四个入口，点名字进个人主页，可穿越到别的学校。
 */
public class MainPageActivity extends Activity implements OnClickListener {

	private TextView hupozNameTextView;
	private TextView campusNameTextView;
	private RelativeLayout switchCampusRelativeLayout;
	private RelativeLayout tweetRelativeLayout;
	private RelativeLayout groupChatRelativeLayout;
	private RelativeLayout radarRelativeLayout;
	private RelativeLayout messageRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Cleared again in onDestroy, so the flag is true exactly while this page exists.
		StaticClass.IsMainPageExist = true;

		// 登录和重启都不会设置userInfo，这里从数据库读出
		StaticClass.userInfo = new SQLiteManager(this).readUserInfo();
		// The campus shown and switched is held in these two fields, seeded here from the user's
		// own campus; SwitchSchool overwrites them later.
		StaticClass.campuseId = StaticClass.userInfo.campusId;
		StaticClass.campuseName = StaticClass.userInfo.campusName;

		// The cache is static and outlives this activity, so only the first onCreate creates it;
		// later ones reuse it with its entries.
		if (StaticClass.lruCache == null) {
			StaticClass.lruCache = new LruCache<String, Bitmap>(ConstantClass.CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entries are weighed in bytes, so CACHE_SIZE acts as a byte budget; e.g. a
					// 100×100 ARGB_8888 bitmap has 400-byte rows and weighs 40,000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		// Must follow setContentView, since findViewById only finds views of the layout already
		// set.
		resourseMap();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both checkboxes default to true, so with no saved settings both services start.
		if (settings.getBoolean("location_checkbox", true)) {
			startService(new Intent(this, MapService.class));
		}
		if (settings.getBoolean("push_checkbox", true)) {
			// A repeated start reaches the running service's onStartCommand, which for the push
			// client begins a new login only when not logged in and no attempt is younger than a
			// minute.
			startService(new Intent(this, PushService.class));
		}
	}

	/**
	 * Looks up the seven views and makes this activity the click listener of six;
	 * campusNameTextView only shows text.
	 */
	private void resourseMap() {
		hupozNameTextView = (TextView) findViewById(R.id.hupozNameTextView);
		campusNameTextView = (TextView) findViewById(R.id.campusNameTextView);
		switchCampusRelativeLayout = (RelativeLayout) findViewById(R.id.switchCampusRelativeLayout);
		tweetRelativeLayout = (RelativeLayout) findViewById(R.id.tweetRelativeLayout);
		groupChatRelativeLayout = (RelativeLayout) findViewById(R.id.groupChatRelativeLayout);
		radarRelativeLayout = (RelativeLayout) findViewById(R.id.radarRelativeLayout);
		messageRelativeLayout = (RelativeLayout) findViewById(R.id.messageRelativeLayout);

		hupozNameTextView.setOnClickListener(this);
		switchCampusRelativeLayout.setOnClickListener(this);
		tweetRelativeLayout.setOnClickListener(this);
		groupChatRelativeLayout.setOnClickListener(this);
		radarRelativeLayout.setOnClickListener(this);
		messageRelativeLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so changes made to the shared fields while another page was in
		// front show on return.
		hupozNameTextView.setText(StaticClass.userInfo.userName);
		campusNameTextView.setText("@" + StaticClass.campuseName);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in resourseMap; a click on any
		// other view does nothing.
		if (v == switchCampusRelativeLayout) {
			// 确定后SwitchSchool写StaticClass.campuseId/campuseName并把"@学校"写到campusNameTextView
			new SwitchSchool(this, campusNameTextView).schoolSwitch();
		} else if (v == tweetRelativeLayout) {
			enter(TimeLineActivity.class, Constants.TIMELINE_ACTIVITY);
		} else if (v == groupChatRelativeLayout) {
			enter(GroupChatActivity.class, Constants.GROUPCHAT_ACTIVITY);
		} else if (v == radarRelativeLayout) {
			enter(AvatarWallActivity.class, Constants.RADAR_ACTIVITY);
		} else if (v == messageRelativeLayout) {
			enter(MessageActivity.class, Constants.MESSAGE_ACTIVITY);
		} else if (v == hupozNameTextView) {
			enter(ProfileActivity.class, Constants.PROFILE_ACTIVITY);
		}
	}

	/**
	 * The request code lets onActivityResult tell which page returned; every page gets the same
	 * slide-in animation.
	 */
	private void enter(Class<?> activityClass, int requestCode) {
		startActivityForResult(new Intent(this, activityClass), requestCode);
		// overridePendingTransition must directly follow the start call to apply to that
		// transition.
		overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 个人主页里退出了账号
		if (requestCode == Constants.PROFILE_ACTIVITY && resultCode == ConstantClass.CLOSE_COMMAND) {
			startActivity(new Intent(this, RegisterActivity.class));
			overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops only the location service and finishes; the push service keeps running.
		// Returning true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopService(new Intent(this, MapService.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StaticClass.IsMainPageExist = false;
	}
}
