package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Constants {
	
	public static final String HOME_URL="https://www.social-app.example";
	
	//1.query comment command
	public static final String CMD_COMMENT_INIT="commentMain";
	//2.query more new comment command
	public static final String CMD_COMMENT_REFRESH="commentRefresh";
	//3.query more old comment command
	public static final String CMD_COMMENT_MORE="commentMore";
	//4.add one comment command
	public static final String CMD_COMMENT_ADD="addComment";
		
	//1.query ask command
	public static final String CMD_ASK_INIT="askMain";
	//2.query more new ask command
	public static final String CMD_ASK_REFRESH="askRefresh";
	//3.query more old ask command
	public static final String CMD_ASK_MORE="askMore";
	//4.add one ask command
	public static final String CMD_RELEASE_ASK="askAdd";
	
	//1.query help command
	public static final String CMD_HELP_INIT="helpMain";
	//2.query more new help command
	public static final String CMD_HELP_REFRESH="helpRefresh";
	//3.query more old help command
	public static final String CMD_HELP_MORE="helpMore";
	//4.add one help command
	public static final String CMD_RELEASE_HELP="helpAdd";
	
	//1.query timeline command
	public static final String CMD_TIMELINE_INIT="timeline";
	//2.query more new timeline command
	public static final String CMD_TIMELINE_REFRESH="timelineRefresh";
	//3.query more old timeline command
	public static final String CMD_TIMELINE_MORE="timelineMore";
	
	//1.query timeline of each user command
	public static final String CMD_TIMELINE_OF_USER_INIT="timelineOfUserMain";
	//2.query timeline of each user to get more new command
	public static final String CMD_TIMELINE_OF_USER_REFRESH="timelineOfUserRefresh";
	//3.query timeline of each user to get more old command
	public static final String CMD_TIMELINE_OF_USER_MORE="timelineOfUserMore";
	
	//1.query comment of each user command
	public static final String CMD_USER_COMMENT_INIT="commentUserMain";
	//2.query comment of each user to get more new command
	public static final String CMD_USER_COMMENT_REFRESH="commentUserRefresh";
	//3.query comment of each user to get more old command
	public static final String CMD_USER_COMMENT_MORE="commentUserMore";
	
	//1.query a_comment of each user command
	public static final String CMD_USER_ACOMMENT_INIT="acommentUserMain";
	//2.query a_comment of each user to get more new command
	public static final String CMD_USER_ACOMMENT_REFRESH="acommentUserRefresh";
	//3.query a_comment of each user to get more old command
	public static final String CMD_USER_ACOMMENT_MORE="acommentUserMore";
	
	//1.query timeline for each user command
	public static final String CMD_USER_TIMELINE_INIT="timelineForUserMain";
	//2.query timeline for each user to get more new command
	public static final String CMD_USER_TIMELINE_REFRESH="timelineForUserRefresh";
	//3.query timeline for each user to get more old command
	public static final String CMD_USER_TIMELINE_MORE="timelineForUserMore";
		
	//get photos command
	public static final String CMD_GET_PHOTOS="getPhotos";
	//get one entity command
	public static final String CMD_GET_SINGLE_ENTITY="getEntity";
	
	//update the status of login user
	public static final String CMD_UPDATE_STATU="updateStatu";
	
	public static final String URL_COMMENT_INIT=HOME_URL+"/mobile/comment/main";
	public static final String URL_COMMENT_REFRESH=HOME_URL+"/mobile/comment/refresh";
	public static final String URL_COMMENT_MORE=HOME_URL+"/mobile/comment/more";
	public static final String URL_COMMENT_ADD=HOME_URL+"/mobile/comment/add";
	
	public static final String URL_ASK_INIT=HOME_URL+"/mobile/ask/main";
	public static final String URL_ASK_REFRESH=HOME_URL+"/mobile/ask/refresh";
	public static final String URL_ASK_MORE=HOME_URL+"/mobile/ask/more";
	public static final String URL_RELEASE_ASK=HOME_URL+"/mobile/ask/add";
	
	public static final String URL_HELP_INIT=HOME_URL+"/mobile/help/main";
	public static final String URL_HELP_REFRESH=HOME_URL+"/mobile/help/refresh";
	public static final String URL_HELP_MORE=HOME_URL+"/mobile/help/more";
	public static final String URL_RELEASE_HELP=HOME_URL+"/mobile/help/add";
	
	public static final String URL_TWEET_INIT=HOME_URL+"/mobile/help/main";
	public static final String URL_TWEET_REFRESH=HOME_URL+"/mobile/help/refresh";
	public static final String URL_TWEET_MORE=HOME_URL+"/mobile/help/more";
	
	public static final String URL_TIMELINE_INIT=HOME_URL+"/mobile/timeline/main";
	public static final String URL_TIMELINE_REFRESH=HOME_URL+"/mobile/timeline/refresh";
	public static final String URL_TIMELINE_MORE=HOME_URL+"/mobile/timeline/more";
	
	public static final String URL_OF_USER_TIMELINE_INIT=HOME_URL+"/mobile/timelineOfUser/main";
	public static final String URL_OF_USER_TIMELINE_REFRESH=HOME_URL+"/mobile/timelineOfUser/refresh";
	public static final String URL_OF_USER_TIMELINE_MORE=HOME_URL+"/mobile/timelineOfUser/more";
	
	public static final String URL_USER_COMMENT_INIT=HOME_URL+"/mobile/commentUser/main";
	public static final String URL_USER_COMMENT_REFRESH=HOME_URL+"/mobile/commentUser/refresh";
	public static final String URL_USER_COMMENT_MORE=HOME_URL+"/mobile/commentUser/more";
	
	public static final String URL_USER_ACOMMENT_INIT=HOME_URL+"/mobile/acommentUser/main";
	public static final String URL_USER_ACOMMENT_REFRESH=HOME_URL+"/mobile/acommentUser/refresh";
	public static final String URL_USER_ACOMMENT_MORE=HOME_URL+"/mobile/acommentUser/more";
	
	public static final String URL_USER_TIMELINE_INIT=HOME_URL+"/mobile/timelineUser/main";
	public static final String URL_USER_TIMELINE_REFRESH=HOME_URL+"/mobile/timelineUser/refresh";
	public static final String URL_USER_TIMELINE_MORE=HOME_URL+"/mobile/timelineUser/more";
	
	public static final String URL_GET_PHOTOS=HOME_URL+"/mobile/timeline/photo";
	public static final String URL_GET_SINGLE_ENTITY=HOME_URL+"/mobile/timeline/entity";

	public static final String URL_UPDATE_STATU=HOME_URL+"/mobile/updateStatu";
		
	//the initialized number is 40
	public static final int INIT_NUM_OF_COMMENT=40;
	public static final int INIT_NUM_OF_ASK=40;
	public static final int INIT_NUM_OF_HELP=40;
	public static final int INIT_NUM_OF_TWEET=40;
	public static final int INIT_NUM_OF_FLIRT=40;
	public static final int INIT_NUM_OF_FEELING=40;
	public static final int INIT_NUM_OF_MINE=40;
	public static final int INIT_NUM_OF_TIMELINE=40;
	
	//the refresh number is 40
	public static final int REFRESH_NUM_OF_COMMENT=40;
	public static final int REFRESH_NUM_OF_ASK=40;
	public static final int REFRESH_NUM_OF_HELP=40;
	public static final int REFRESH_NUM_OF_TWEET=40;
	public static final int REFRESH_NUM_OF_FLIRT=40;
	public static final int REFRESH_NUM_OF_FEELING=40;
	public static final int REFRESH_NUM_OF_MINE=40;
	public static final int REFRESH_NUM_OF_TIMELINE=40;
	
	//the more number is 40
	public static final int MORE_NUM_OF_COMMENT=40;
	public static final int MORE_NUM_OF_ASK=40;
	public static final int MORE_NUM_OF_HELP=40;
	public static final int MORE_NUM_OF_TWEET=40;
	public static final int MORE_NUM_OF_FLIRT=40;
	public static final int MORE_NUM_OF_FEELING=40;
	public static final int MORE_NUM_OF_MINE=40;
	public static final int MORE_NUM_OF_TIMELINE=40;
	
	public static final int TWEET_ACTIVITY=2000;
	public static final int FEELING_ACTIVITY=2001;
	public static final int FLIRT_ACTIVITY=2002;
	public static final int ASK_ACTIVITY=2003;
	public static final int HELP_ACTIVITY=2004;
	public static final int RELEASE_TWEET_ACTIVITY=2005;
	public static final int RELEASE_ASK_ACTIVITY=2006;
	public static final int RELEASE_FLIRT_ACTIVITY=2007;
	public static final int RELEASE_FEELING_ACTIVITY=2008;
	public static final int RELEASE_HELP_ACTIVITY=2009;
	public static final int CROP_ACTIVITY=2010;
	public static final int GALLERY_BROWSER_ACTIVITY=2011;
	public static final int TIMELINE_ACTIVITY=2012;
	public static final int GROUPCHAT_ACTIVITY=2013;
	public static final int RADAR_ACTIVITY=2014;
	public static final int MESSAGE_ACTIVITY=2015;
	public static final int PROFILE_ACTIVITY=2016;
	public static final int RADAR_THREE_DIMENTION_ACTIVITY=2017;
	public static final int RELEASE_A_MESSAGE_ACTIVITY=2018;
	public static final int FRIEND_ACTIVITY=2019;
	public static final int LOGIN_ACTIVITY=2020;
	public static final int RP_INTRODUCTION_ACTIVITY=2021;
	public static final int RP_STAR_ACTIVITY=2022;
	
	public static final String SHARED_PREFERENCES_HUPOZ_PARAMS="hupoz_params";
	public static final String PLATFORM_ENABLED="platform_enabled";
	public static final String XINLANG_WEIBO="xinlang_weibo";
	public static final String RENREN_WANG="renren_wang";
	public static final String QQ_KONGJIAN="qq_kongjian";
	public static final String TENGXUN_WEIBO="tengxun_weibo";
	
	public static final String ACCOUNT_XINLANG_WEIBO="account_xinlang_weibo";
	public static final String ACCOUNT_RENREN_WANG="account_renren_wang";
	public static final String ACCOUNT_QQ_KONGJIAN="account_qq_kongjian";
	public static final String ACCOUNT_TENGXUN_WEIBO="account_tengxun_weibo";
		
	/**
	 * get a readable String for an interval given in seconds, or show the date if it is one week or more
	 * **/
	public static final String getTimeString(long time){
		
		String timeOut=null;
		
		if(time>=60*60*24*7){//the interval in seconds is at least one week, if so, show the date
			
			SimpleDateFormat formatterDateFormat=new SimpleDateFormat("MM-dd HH:mm");
			Date sendDate=new Date(time*1000);
			timeOut=formatterDateFormat.format(sendDate);
		}else if(time<0){//treated as the current moment
			timeOut="0秒钟前";
		}else if(time>=0&&time<60){//less than one minute
			timeOut=new StringBuilder(String.valueOf(time)).append("秒钟前").toString();
		}else if(time>=60&&time<3600){//less than one hour
			timeOut=new StringBuilder(String.valueOf(time/60)).append("分钟前").toString();
		}else if(time>=3600&&time<60*60*24){//less than one day
			timeOut=new StringBuilder(String.valueOf(time/3600)).append("小时前").toString();
		}else if(time>=60*60*24&&time<60*60*24*2){//less than two days
			timeOut="1天前";
		}else if(time>=60*60*24*2&&time<60*60*24*3){//less than three days
			timeOut="2天前";
		}else if(time>=60*60*24*3&&time<60*60*24*4){//less than four days
			timeOut="3天前";
		}else if(time>=60*60*24*4&&time<60*60*24*5){//less than five days
			timeOut="4天前";
		}else if(time>=60*60*24*5&&time<60*60*24*6){//less than six days
			timeOut="5天前";
		}else if(time>=60*60*24*6&&time<60*60*24*7){//less than seven days
			timeOut="6天前";
		}

		return timeOut;
	}
	
	
	/**
	 * return the thumbnail url of an avatar, the default avatar unchanged, or null
	 * */
	public static String getAvatarThumbUrl(String avatarUrl){
		String thumbAvatarUrl=null;
		int index;
	
		if(TextUtils.isEmpty(avatarUrl)){
			return thumbAvatarUrl;
		}else if(avatarUrl.equals("img/default.png")){
			return avatarUrl;
		}	
		
		index=avatarUrl.lastIndexOf(".");
		if(index==-1){
			return thumbAvatarUrl;
		}
			
		thumbAvatarUrl=new StringBuilder(avatarUrl.substring(0, index)).append("_thumb.jpg").toString();
		return thumbAvatarUrl;
	}
	
	/**
	 * return photo url only when the photo exists, or return null
	 * */
	public static String getPhotoCropUrl(String myphotoUrl){
	
		String photoUrl=null;
		int index;
		
		if(TextUtils.isEmpty(myphotoUrl)){
			return photoUrl;
		}			
		
		index=myphotoUrl.lastIndexOf(".");
		if(index==-1){
			return photoUrl;
		}
		
		photoUrl=new StringBuilder(myphotoUrl.substring(0, index)).append("_crop.jpg").toString();
		return photoUrl;
	}
	
	/**
	 * show the remaining characters of an EditText limited to num, dropping a trailing newline
	 * */
	public  static void editTextWatch(final EditText edittext, final TextView textview, final int num) {

		if(TextUtils.isEmpty(edittext.getText().toString())){
			
			textview.setText(new StringBuilder(String.valueOf(num)).toString());
			textview.setVisibility(View.VISIBLE);
		}else{
			
			textview.setText(new StringBuilder(String.valueOf(num-edittext.getText().toString().length())).toString());
			textview.setVisibility(View.VISIBLE);
		}
		
		edittext.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable text) {
				
				int realLength=text.length();
				
				if(realLength!=0){
					if (text.charAt(realLength-1)=='\n') {
						text.delete(realLength-1, realLength);
						realLength=text.length();
					}
					if(realLength>num){
						text.delete(num,realLength);
					}
				}

				textview.setText(new StringBuilder(String.valueOf(num-text.length())).toString());
				
				if (text.length() > 0) {
					textview.setVisibility(View.VISIBLE);
				} else {
					textview.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/*** Whether a network connection is available
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
	
	/*** converts the full-width to half-width
	 * 
	 * */
	public static String ToDBC(String input) {
		   char[] c = input.toCharArray();
		   for (int i = 0; i< c.length; i++) {
		      if (c[i] == 12288) {
		        c[i] = (char) 32;
		        continue;
		      }

		   if (c[i]> 65280&& c[i]< 65375)
		      c[i] = (char) (c[i] - 65248);
		   }
		return new String(c);
	}
}
