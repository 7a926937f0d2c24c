/*
 * Shows one post in detail, together with its replies. A header built from intent extras (author
 * name, time and location, comment count, content with smiley spans, avatar and photo) is added
 * above the reply list inherited from ReplySpecificActivity, and then the list starts loading.
 * resourseMap has to run first because the header code uses the views it sets up. Images come from
 * the memory cache when present; otherwise they are queued on the image downloader. Tapping the
 * avatar opens the author's profile unless the author is the logged-in user.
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

public class TweetActivity extends ReplySpecificActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		resourseMap();
		
		// Sets id and authorId before initListView starts loading.
		parseIntentAndSetHeader();
		contentListView.initListView(progressBar);
	}
	
	private void parseIntentAndSetHeader(){
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tweet_header, null);  
		if(headerView != null){
			ImageView photoImageView = (ImageView) headerView.findViewById(R.id.photoImageView); 
			
			ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatarImageView);
			TextView nameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
			TextView timeAndLocationTextView = (TextView) headerView.findViewById(R.id.timeAndLocationTextView); 
			commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
			MyTextView contentTextView = (MyTextView) headerView.findViewById(R.id.contentTextView);
			if(contentListView != null){
				// The header is added only if the list view exists.
				contentListView.addHeaderView(headerView);
			}
			
			Intent intent = getIntent();
			if(intent != null){
				// Both ids default to -1 when the extra is absent.
				id = intent.getIntExtra("id", -1);
				authorId = intent.getIntExtra("user_id", -1);
				
				authorName = intent.getStringExtra("user_name");
				nameTextView.setText(authorName);
				titleNameTextView.setText(authorName);
				
				// getStringExtra returns null for a missing extra, and string concatenation writes
				// that as the text "null".
				timeAndLocationTextView.setText(intent.getStringExtra("time") + " · " +intent.getStringExtra("location")); 
				commentTextView.setText(intent.getIntExtra("commentNum", 0)+"条评论");
				contentTextView.setText(smileyParser.addSmileySpans(intent.getStringExtra("content"), 24));
				
				String avatarUrlString = intent.getStringExtra("avatar_url");
				// A cache hit is displayed immediately; on a miss, the view is registered with the
				// downloader and then loaded.
				Bitmap bitmap = ConstantClass.getBitmapFromMemCache(avatarUrlString);
				if(bitmap != null ){
					avatarImageView.setImageBitmap(bitmap);
				}else {
					if(imageDownLoader != null){
						imageDownLoader.addNewMission(avatarImageView, avatarUrlString);
						imageDownLoader.loadImage(avatarUrlString, avatarImageView);
					}
				}
				
				String photoUrlString = intent.getStringExtra("photo_url");
				bitmap = ConstantClass.getBitmapFromMemCache(photoUrlString);
				if(bitmap != null ){
					photoImageView.setImageBitmap(bitmap);
				}else {
					if(imageDownLoader != null){
						imageDownLoader.addNewMission(photoImageView, photoUrlString);
						// Reads the same "photo_url" extra again, so it is the same URL as
						// photoUrlString.
						imageDownLoader.loadImage(intent.getStringExtra("photo_url"), photoImageView);
					}
				}
			}
			
			avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the post's author id with the logged-in user's server id.
					if(authorId == StaticClass.userInfo.idInServer){
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					}else {
						new InfoViewTask(TweetActivity.this, authorId, null, null).viewInfoOfOthers();
					}
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StaticClass.currentActivity = this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StaticClass.currentActivity = null;
	}
	
	@Override
	protected void resourseMap(){
		super.resourseMap();
		
		type = 1;
		// Replaces the reply button's click handler with one that does nothing.
		replyImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
}
