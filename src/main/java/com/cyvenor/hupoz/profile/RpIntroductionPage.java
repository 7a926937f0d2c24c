/*
 * Shows a fixed RP explanation page: onCreate inflates the layout, sets the title to "RP", hides
 * the reply button and makes the back button close the page. finish plays the same exit transition
 * as the profile page that opens it.
 */
package com.cyvenor.hupoz.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import cyvenor.hupoz.R;

/**
 * 
 * RP介绍页面类
 * 
 */
public class RpIntroductionPage extends Activity {

	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rp_introduction_page);

		resourseMap();
	}

	/**
	 * 
	 * 控件初始化，并设置监听
	 * 
	 * @return void
	 */
	private void resourseMap() {
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		// This page has no reply action, so the title bar's reply button is removed from the
		// layout.
		replyImageButton.setVisibility(View.GONE);
		titleNameTextView.setText("RP");

		backImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this pair replaces the default close animation.
		overridePendingTransition(R.anim.enter_fade_up,
				R.anim.exit_from_right_animation);
	}
}
