/*
 * Shows a single help request. The header carries the author's name, time, location and reply
 * count, and the content is followed by the offered reward. The avatar comes from the memory cache
 * when present and is otherwise downloaded, and tapping it opens the author's profile unless the
 * viewer is the author. Reply loading comes from ReplySpecificActivity, which resourseMap sets up
 * with type 3.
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

public class HelpActivity extends ReplySpecificActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.resourseMap();
		this.parseIntentAndSetHeader();
		this.contentListView.initListView(this.progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StaticClass.currentActivity=this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StaticClass.currentActivity=null;
	}
	
	private void parseIntentAndSetHeader() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View headerView = inflater.inflate(R.layout.feeling_ask_flirt_header, null);
		if (headerView == null) return;
		ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatarImageView);
		TextView nameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
		TextView timeAndLocationTextView = (TextView) headerView.findViewById(R.id.timeAndLocationTextView);
		commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
		MyTextView contentTextView = (MyTextView) headerView.findViewById(R.id.contentTextView);
		if (this.contentListView != null) this.contentListView.addHeaderView(headerView);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			this.id = intent.getIntExtra("id", -1);
			// The author's id and name come from the "user_id" and "user_name" extras, and the
			// name fills both the header and the title.
			this.authorId = intent.getIntExtra("user_id", -1);
			this.authorName = intent.getStringExtra("user_name");
			nameTextView.setText(this.authorName);
			this.titleNameTextView.setText(this.authorName);
			timeAndLocationTextView.setText(intent.getStringExtra("time")+" · "+intent.getStringExtra("location"));
			commentTextView.setText(intent.getIntExtra("commentNum", 0)+"条评论");
			String mContent = intent.getStringExtra("content");
			String reward = intent.getStringExtra("reward");
			StringBuffer contentBuffer = new StringBuffer(mContent);
			// The reward follows the content after a blank line, for example "Need a ride" then
			// "我愿意: coffee", before smiley spans are added.
			contentBuffer.append("\n\n我愿意: ");
			contentBuffer.append(reward);
			contentTextView.setText(smileyParser.addSmileySpans(contentBuffer, 24));
			String avatar_url = intent.getStringExtra("avatar_url"); 
			// A cached bitmap is used at once; otherwise the download is queued and started only
			// when an image downloader exists.
			Bitmap bitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if ( bitmap != null)
				avatarImageView.setImageBitmap(bitmap);
			else if ( this.imageDownLoader != null) {
				this.imageDownLoader.addNewMission(avatarImageView, avatar_url);
				this.imageDownLoader.loadImage(avatar_url, avatarImageView);
			}
		}
		avatarImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HelpActivity.this.authorId == StaticClass.userInfo.idInServer) {
					Toast.makeText(HelpActivity.this.getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Opens the author's profile; tapping your own avatar only shows a toast.
				new InfoViewTask(HelpActivity.this,HelpActivity.this.authorId, null, null).viewInfoOfOthers();
			}
		});
	}
	
	@Override
	protected void resourseMap(){
		super.resourseMap();
		// The type is set after super.resourseMap() runs.
		this.type = 3;
		this.replyImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			}
		});

      }

}
