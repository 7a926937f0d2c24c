/*
 * Shows one post of type 2 as a list header above its replies, built on ReplySpecificActivity.
 * onCreate first runs resourseMap, then builds the header from the launching Intent's extras, then
 * initialises the list. While the activity is in the foreground it is published as
 * StaticClass.currentActivity. Tapping the author's avatar either opens that user's profile or,
 * for the signed-in user's own post, shows a toast.
 */
package com.cyvenor.hupoz.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.MyTextView;
import com.cyvenor.hupoz.constant.ReplySpecificActivity;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class AskActivity extends ReplySpecificActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header is built and attached to the list before initListView is called.
		resourseMap();
		parseIntentAndSetHeader();
		contentListView.initListView(progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// currentActivity refers to this screen only between onResume and onPause.
		StaticClass.currentActivity = this;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StaticClass.currentActivity = null;
	}
	
	private void parseIntentAndSetHeader(){
		// With a null root, the header is not attached to any parent here; the list adds it below.
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.feeling_ask_flirt_header, null);
		if(headerView != null){
			ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatarImageView);
			TextView nameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
			TextView timeAndLocationTextView = (TextView) headerView.findViewById(R.id.timeAndLocationTextView);
			commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
			MyTextView contentTextView = (MyTextView) headerView.findViewById(R.id.contentTextView);
			if(contentListView != null)
				contentListView.addHeaderView(headerView);
			
			Intent intent = getIntent();
			if(intent != null){
				// Missing extras fall back to -1 for ids and 0 for the comment count, so
				// commentNum 3 shows "3条评论".
				id = intent.getIntExtra("id", -1);
				authorId = intent.getIntExtra("user_id", -1);
				authorName = intent.getStringExtra("user_name");
				nameTextView.setText(authorName);
				titleNameTextView.setText(authorName);
				// If time or location is absent, string concatenation inserts the text "null".
				timeAndLocationTextView.setText(intent.getStringExtra("time")+" · "+intent.getStringExtra("location"));
				commentTextView.setText(intent.getIntExtra("commentNum", 0)+"条评论");
				//加载内容
				contentTextView.setText(smileyParser.addSmileySpans(intent.getStringExtra("content"),24));
				//加载头像
				String avatarUrl = intent.getStringExtra("avatar_url");
				// The memory cache is checked first; a download is queued only on a miss.
				Bitmap avatarBitmap = ConstantClass.getBitmapFromMemCache(avatarUrl);
				if(avatarBitmap != null){
					avatarImageView.setImageBitmap(avatarBitmap);
				} else if(imageDownLoader != null){
					imageDownLoader.addNewMission(avatarImageView, avatarUrl);
					imageDownLoader.loadImage(avatarUrl, avatarImageView);
				}
			}
			//头像监听
			avatarImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Matching the signed-in user's id shows a toast instead of opening their own
					// profile.
					if(authorId == StaticClass.userInfo.idInServer)
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					else	
						new InfoViewTask(AskActivity.this, authorId, null, null).viewInfoOfOthers();
				}
			});
		}
	}
	
	@Override
	protected void resourseMap() {
		super.resourseMap();

		// FeelingActivity sets 1 here; this screen uses 2 for the same inherited field.
		type = 2;
		replyImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			} 
		});
		
	}
	
}
