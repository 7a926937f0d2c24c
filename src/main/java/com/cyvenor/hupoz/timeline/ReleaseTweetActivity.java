/*
 * Lets the user post a photo with a short text: the photo's file name arrives in the launching
 * intent, is decoded for a preview, and the send button starts a two-step background chain.
 * UploadPhotoTask uploads the file and stores the returned URL in the shared photoUrl field. Only
 * a non-empty URL starts SendImpulseTask, which posts that URL with the typed text, location and
 * account details. On a state of 1 the bitmap is shared onward, RESULT_OK is set and the screen
 * closes. The title-bar progress indicator runs from the start of the upload to the end of the
 * post, and the local photo file is deleted when the activity is destroyed.
 */
package com.cyvenor.hupoz.timeline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.ReleaseSpecificActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class ReleaseTweetActivity extends ReleaseSpecificActivity{
	/**
	 * Written by UploadPhotoTask on its background thread and read later by SendImpulseTask when
	 * it builds the request, so the two tasks must run in this order.
	 */
	private String photoUrl;
	/**
	 * A file name relative to ConstantClass.IMAGE_BASE_PATH, taken from the "photoFileDir" intent
	 * extra.
	 */
	private String photoFileDir;
	
	private File photoFile;
	/**
	 * Stays null if decoding fails, and the upload then returns null without contacting the
	 * server.
	 */
	private Bitmap photoBitmap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		resourseMap();
		getDataFromIntent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The file is removed on destroy whether or not the send succeeded.
		if(photoFile != null){
			photoFile.delete();
		}
		
	}
	
	@Override
	protected void resourseMap() {
		super.resourseMap();
		titleNameTextView.setText("分享");
		contentEditText.setHint("这个家伙很懒，神马都木有说");
		// The right padding is far wider than the left, so typed text stops 133dp short of the
		// right edge.
		contentEditText.setPadding(ConstantClass.dp2px(this, 3), ConstantClass.dp2px(this, 5)
				, ConstantClass.dp2px(this, 133), 0);
		
		replyImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new upload task; the post request only happens after the
				// upload returns a URL.
				new UploadPhotoTask().execute();  //向服务器传图片
			}
		});
	}
	
	
	private void getDataFromIntent(){
		Intent intent = getIntent();
		if(intent != null){
			photoFileDir = intent.getStringExtra("photoFileDir");
		}else {
			hideSoftKeyboard();
			setResult(RESULT_CANCELED);
			finish();
		}
		
		// A missing or empty file name cancels the screen with RESULT_CANCELED.
		if(!TextUtils.isEmpty(photoFileDir)){
			photoBitmap = BitmapFactory.decodeFile(ConstantClass.IMAGE_BASE_PATH + photoFileDir);
			if(photoBitmap != null){
				photoImageView.setImageBitmap(photoBitmap);
				photoImageView.setVisibility(View.VISIBLE);
			}
			
			// The File is created even when decoding failed; in that case photoBitmap is null and
			// the upload step reports failure.
			photoFile = new File(ConstantClass.IMAGE_BASE_PATH, photoFileDir);
		}else {
			hideSoftKeyboard();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
//	向服务器上传图片
	class UploadPhotoTask extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressbarInTitle();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// Both the file and a decoded bitmap are required; otherwise result stays null.
			if(photoFile != null && photoBitmap != null){
				ResultFromServer resultFromServer 
						= HttpManagerClass.photoUploadHttp(photoFile, StaticClass.userInfo.email, StaticClass.userInfo.passWord,
																"uptwfile", "https://www.service.example/mobile/upload");  //返回值是url
				if(resultFromServer != null){
					JSONObject resultJsonObject = resultFromServer.resultJsonObject;
					if(resultJsonObject != null){
						try {
							// getString throws if "photoUrl" is absent, and the task then returns
							// null.
							photoUrl = resultJsonObject.getString("photoUrl");
						} catch (JSONException e) {
							return null;
						}
						
						// An empty URL leaves result null, so an empty string never reaches
						// onPostExecute.
						if(!TextUtils.isEmpty(photoUrl)){
							result = photoUrl;
						}
						
					}
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Every failure path in doInBackground returns null, so this branch handles all upload
			// failures.
			if(result == null){
				dismissProgressbarInTitle();
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(result)){
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
			}else {
				// The second task sends the photoUrl field, not this result parameter; both hold
				// the same value at this point.
				new SendImpulseTask().execute();   //开始发送 title和photourl
			}
			
		}
	}
	
	class SendImpulseTask extends AsyncTask<Object, Integer, Integer>{
		@Override
		protected Integer doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("email", StaticClass.userInfo.email);
			map.put("password", StaticClass.userInfo.passWord);
			map.put("user_id", StaticClass.userInfo.idInServer);
			map.put("campus_id", StaticClass.campuseId);
			map.put("device", StaticClass.ct);
			
			Map<String, Object> locationMap = new HashMap<String, Object>();
			locationMap.put("x", StaticClass.latitude);
			locationMap.put("y", StaticClass.longitude);
			JSONObject locationJsonObject = new JSONObject(locationMap);
				
			// Stored as a nested JSONObject, with latitude under "x" and longitude under "y".
			map.put("location", locationJsonObject);   //location: {x: 维度, y: 经度}
			map.put("photo_url", photoUrl);   //string
			map.put("title","");
			
			String content = contentEditText.getText().toString();
			// An empty text is replaced with the same placeholder string used as the hint, so
			// content is never sent empty.
			if(TextUtils.isEmpty(content)){
				content = "这个家伙很懒，神马都木有说";
			}
			map.put("content", content);
			
			ResultFromServer resultFromServer 
				= HttpManagerClass.postHttp(map, "sendimpulse", "https://www.service.example/mobile/impulse");
			
			JSONObject resultJsonObject = resultFromServer.resultJsonObject;
			if(resultJsonObject == null){
				return 0;
			}
			
			try {
				// Any value other than 1, a missing "state" key or a null body all lead to the
				// failure toast below.
				return resultJsonObject.getInt("state");  //1为成功，0为失败
			} catch (JSONException e) {
				return 0;
			}
			
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			dismissProgressbarInTitle();
			if(result == 1){
				Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				
				// The bitmap is shared only after the server confirms the post.
				sharePhotoAndTextToOtherSns(photoBitmap);
				
				hideSoftKeyboard();
				emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
				setResult(RESULT_OK);
				finish();
			}else {
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
