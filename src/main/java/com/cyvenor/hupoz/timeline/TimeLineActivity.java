/*
 * Shows a campus feed in a refreshable list, lets the user filter it by post kind, open a post, or
 * start a new one. A dropdown menu sets option, which picks the endpoint, request keys and JSON
 * array used by the three list callbacks: initial load, refresh from the top, and load more.
 * Parsed items become HashMaps shared through contentListView.lists, and TimelineAdapter renders
 * each one by its type. A fan-out composer button opens release screens; one of its buttons starts
 * a photo chain driven through onActivityResult: camera or gallery, downsample and save, crop,
 * filter, then release. Detail screens return a comment count that refreshCommentNum writes back
 * into the tapped row, and a successful release reloads the list.
 */
package com.cyvenor.hupoz.timeline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.constant.MyAnimations;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyRefreshableListView.OnListListener;
import com.cyvenor.hupoz.constant.SmileyParser;
import com.cyvenor.hupoz.crop.CropImage;
import com.cyvenor.hupoz.profile.FilterPage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

/**
 * Lifecycle order matters here: onCreate builds helpers, inflates the layout, wires listeners and
 * only then starts the list. onResume and onPause keep the analytics session and the timer in
 * step.
 */
public class TimeLineActivity extends Activity {
	private RelativeLayout titlebarRelativeLayout;
	private ImageButton homeImageButton;
	private ImageButton refreshImageButton;
	private TextView titleNameTextView;
	private ImageView arrowImageView;
	private RelativeLayout titlebarInsideRelativeLayout;
	private RelativeLayout menuRelativeLayout;
	private ListView menuListView;
	private MyRefreshableListView contentListView;
	private ProgressBar progressBar;
	
	/**
	 * Composer fan-out views. setListenerForPathMenu casts every child of the wrapper to
	 * ImageView, so the wrapper may hold only ImageView-derived children such as the five
	 * ImageButtons below.
	 */
	private RelativeLayout composerButtonsWrapper;
	private RelativeLayout composerButtonsShowHideButton;
	private ImageView composerButtonsShowHideButtonIcon;
	private ImageButton photoImageButton;
	private ImageButton peopleImageButton;
	private ImageButton placeImageButton;
	private ImageButton musicImageButton;
	private ImageButton thoughtImageButton;
	
	/**
	 * True while the composer buttons are fanned out. The main button flips it, any child click
	 * flips it, and the wrapper's click handler reads it to decide whether to collapse.
	 */
	private boolean areButtonsShowing;
	private Animation appearAnimation;
	private ImageDownLoader imageDownLoader;
	private RelativeLayout timelineGuideRelativeLayout;
	/**
	 * Created in objectInit and again in onResume when null; cancelled and cleared in onPause. A
	 * cancelled java.util.Timer cannot schedule again, so a fresh instance is needed after each
	 * pause.
	 */
	private Timer timer;
	/**
	 * Set in objectInit after SmileyParser.init. The adapter uses it to add smiley spans to post
	 * content and reward text, so it must not be read before onCreate has run.
	 */
	public SmileyParser smileyParser;
	
	//私有成员变量
	private String photoFileDir;
	/**
	 * photoFile is the temporary JPEG for the current photo chain. photoFileDir, despite its name,
	 * holds only the bare file name set by createPhotoFile; FilterPage's "fileUri" result later
	 * replaces it, and deletePhotoFile resets it to an empty string.
	 */
	private File photoFile;
	private Bitmap photoBitmap;
	
	/**
	 * Feed kinds. The values match the row indices of the menu built in initMenuList, so a tapped
	 * menu position is stored directly in option. The field default of 0 selects the combined
	 * feed.
	 */
	private static final int OPTION_ALL=0;
	private static final int OPTION_FLIRT=1;
	private static final int OPTION_TWEET=2;
	private static final int OPTION_ASK=3;
	private static final int OPTION_HELP=4;
	private static final int OPTION_MINE=5;
	/**
	 * Current feed kind. Every background loader, getNodesFromJson and getMoreFromJson read it, so
	 * a change must be followed by initListView to reload from the matching endpoint.
	 */
	private int option;
	
	/**
	 * Adapter position of the last tapped row and that row's comment counter view.
	 * refreshCommentNum uses both to patch the count when a detail screen returns.
	 */
	private int position;
	private TextView commentTextViewBackUp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// objectInit runs before setContentView, so the image loader, animation offsets and smiley
		// parser exist before any row is bound. resourseMap needs the inflated layout.
		// initListView comes last, so the OnListListener is already set when it is called.
		super.onCreate(savedInstanceState);
		objectInit();
		setContentView(R.layout.timeline_activity);
		resourseMap();
		
        // The composer starts collapsed, so the wrapper takes no clicks or focus until the main
        // button expands it.
        composerButtonsWrapper.setClickable(false); 
        composerButtonsWrapper.setFocusable(false); 
        
        contentListView.initListView(progressBar);
        
        //显示timeline导读
        showTimelineGuidePage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity in shared static state and resumes the analytics session. The
		// timer is rebuilt here because onPause cancels it and drops it.
		StaticClass.currentActivity = this;
		MobclickAgent.onResume(this);
		if(timer==null){
			timer = new Timer();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancelling stops any scheduled tasks. Nulling the field is what makes onResume create a
		// new Timer.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Dispatches results by request code. Detail screens report a comment count. The capture,
	 * gallery, crop and filter codes form the photo chain started from showImageDialog. The
	 * release codes reload the list after a successful post. No branch names RP_STAR_ACTIVITY.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each detail screen returns the possibly changed comment count of the post it showed.
		// Only RESULT_OK results are applied.
		if(requestCode==Constants.TWEET_ACTIVITY){
			if(resultCode==RESULT_OK){
				refreshCommentNum(data);
			}
		}else if(requestCode==Constants.FEELING_ACTIVITY){
			if(resultCode==RESULT_OK){
				refreshCommentNum(data);
			}
		}else if(requestCode==Constants.FLIRT_ACTIVITY){
			if(resultCode==RESULT_OK){
				refreshCommentNum(data);
			}
		}else if(requestCode==Constants.ASK_ACTIVITY){
			if(resultCode==RESULT_OK){
				refreshCommentNum(data);
			}
		}else if(requestCode==Constants.HELP_ACTIVITY){
			if(resultCode==RESULT_OK){
				refreshCommentNum(data);
			}
		}else if (requestCode == ConstantClass.CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				// 从相机返回
				if(resultCode==RESULT_OK){
					// This is a bounds-only decode. With inJustDecodeBounds set, BitmapFactory
					// fills outWidth and outHeight without allocating pixels and returns null, so
					// photoBitmap is null after this line.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					photoBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
					// size is the shorter side, and inSampleSize is how many whole times 640 fits
					// into it. For a 3000x4000 photo, size is 3000 and inSampleSize is 4, so the
					// else branch decodes at about a quarter of each side.
					int size = options.outHeight<=options.outWidth?options.outHeight:options.outWidth;
					int inSampleSize = size/640;
					// A shorter side under 640 gives inSampleSize 0. The image is then decoded at
					// full size and enlarged by the integer factor 640/size+1. For 480x320, size
					// is 320 and the factor is 640/320+1 = 3, giving 1440x960. Adding 1 keeps the
					// shorter side above 640 for the 640x640 crop.
					if(inSampleSize<1){
						inSampleSize = 1;
						options.inJustDecodeBounds = false;
						options.inSampleSize = inSampleSize;
						Bitmap tmpBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
						inSampleSize = 640/size+1;
						photoBitmap = Bitmap.createScaledBitmap(tmpBitmap, options.outWidth*inSampleSize, options.outHeight*inSampleSize, false); 
						// The full-size temporary is recycled once the scaled copy exists.
						// createScaledBitmap with filter false does no bilinear smoothing.
						if (null != tmpBitmap && !tmpBitmap.isRecycled()) {
							tmpBitmap.recycle();
						}
					}else{
						options.inJustDecodeBounds = false;
						options.inSampleSize = inSampleSize;
						photoBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);
					}
					// The resized bitmap is saved through ConstantClass.saveBitmapToSd under the
					// name in photoFileDir, at quality 100. Only then does the crop screen start
					// with photoFile's absolute path.
					ConstantClass.saveBitmapToSd(photoFileDir, photoBitmap, 100);

					// The crop request asks for a square 1:1 box with 640x640 output, no bitmap in
					// the result (return-data false) and face detection off. The source image is
					// located through the image-path extra, not the intent data.
					Intent intent = new Intent(this,CropImage.class);
					intent.putExtra("scale", true); 
				   // 使图片处于可裁剪状态
					intent.putExtra("crop", "true");  
				   // 裁剪框的比例  
					intent.putExtra("aspectX", 1);  
					intent.putExtra("aspectY", 1);  
				// 输出图片的尺寸  
					intent.putExtra("outputX", 640);
					intent.putExtra("outputY", 640);
					intent.putExtra("return-data", false);  
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("image-path", photoFile.getAbsolutePath());
					startActivityForResult(intent, Constants.CROP_ACTIVITY);
				}
			}
		} else if (requestCode == ConstantClass.SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				// 从相册返回
				
				Uri pictureUrl = data.getData();
				// For a gallery result the picture is read through a ContentResolver stream. Each
				// decode consumes its stream, so a new stream is opened for the bounds pass and
				// again for the pixel decode.
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream in = cr.openInputStream(pictureUrl);
					photoBitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					int size = options.outHeight<=options.outWidth?options.outHeight:options.outWidth;
					int inSampleSize = size/640;
					// Same sizing rule as the camera branch: sample down when the shorter side is
					// at least 640; otherwise decode fully and scale up by 640/size+1.
					if(inSampleSize<1){
						inSampleSize = 1;
						options.inJustDecodeBounds = false;
						options.inSampleSize = inSampleSize;
						in = cr.openInputStream(pictureUrl);
						Bitmap tmpBitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
						inSampleSize = 640/size+1;
						photoBitmap = Bitmap.createScaledBitmap(tmpBitmap, options.outWidth*inSampleSize, options.outHeight*inSampleSize, false); 
						if (null != tmpBitmap && !tmpBitmap.isRecycled()) {
							tmpBitmap.recycle();
						}
					}else{
						options.inJustDecodeBounds = false;
						options.inSampleSize = inSampleSize;
						in = cr.openInputStream(pictureUrl);
						photoBitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// After saving, the in-memory bitmap is recycled. From here on, the crop screen
				// works only from the file path.
				ConstantClass.saveBitmapToSd(photoFileDir, photoBitmap, 100);
				if (null != photoBitmap  && !photoBitmap.isRecycled()) {
					photoBitmap.recycle();
				}
				
				Intent intent = new Intent(this,CropImage.class);
				intent.putExtra("scale", true); 
			   // 使图片处于可裁剪状态
				intent.putExtra("crop", "true");  
			   // 裁剪框的比例  
				intent.putExtra("aspectX", 1);  
				intent.putExtra("aspectY", 1);  
			// 输出图片的尺寸  
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
				intent.putExtra("return-data", false);  
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("image-path", photoFile.getAbsolutePath());
				startActivityForResult(intent, Constants.CROP_ACTIVITY);

			}
		} else if (requestCode == Constants.CROP_ACTIVITY) {
			// 裁剪头像返回
			if(resultCode==RESULT_OK){
				// On a successful crop, FilterPage receives the saved file name in fileUri and
				// returns a possibly different name in the same extra. A failed or cancelled crop
				// only shows a toast, and the photo chain stops there.
				Intent intent = new Intent(this,FilterPage.class);
				intent.putExtra("fileUri", photoFileDir);
				startActivityForResult(intent, ConstantClass.FILTER_PAGE);
			}else{
				Toast.makeText(getApplicationContext(), "crop failed", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode==ConstantClass.FILTER_PAGE){
			// The filter result replaces photoFileDir. ReleaseTweetActivity then opens with it
			// under the photoFileDir extra, using a slide-up transition. Its RELEASE_TWEET result
			// is handled by the release branch below.
			if(resultCode==RESULT_OK && data!=null){
				photoFileDir = data.getStringExtra("fileUri");
		        Intent intent = new Intent(TimeLineActivity.this,ReleaseTweetActivity.class);
		        intent.putExtra("photoFileDir", photoFileDir);
		        startActivityForResult(intent, Constants.RELEASE_TWEET_ACTIVITY);
		        overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
			}
		}else if(requestCode==Constants.RELEASE_TWEET_ACTIVITY || 
				requestCode==Constants.RELEASE_FEELING_ACTIVITY ||
				requestCode==Constants.RELEASE_ASK_ACTIVITY ||
				requestCode==Constants.RELEASE_FLIRT_ACTIVITY ||
				requestCode==Constants.RELEASE_HELP_ACTIVITY){
			// A successful post from any release screen reloads the list so the new item appears.
			// Other result codes leave the list as it is.
			if(resultCode==RESULT_OK){
				contentListView.autoRefreshListView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the image loader's work and removes the temporary photo file when the activity is
		// destroyed.
		super.onDestroy();
		if(imageDownLoader!=null){
			imageDownLoader.closeImageDownLoader();
		}
		deletePhotoFile();
	}
	
	@Override
	public void finish() {
		// The transition is applied right after super.finish, so it replaces the default exit
		// animation for every finish call, including the home button.
		super.finish();
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}
	
	private void objectInit(){
		// ImageDownLoader gets the application context and 4. The smiley parser singleton is
		// initialised with this activity before getInstance is read.
		imageDownLoader = new ImageDownLoader(getApplicationContext(),4);
    	MyAnimations.initOffset(getApplicationContext());
    	timer = new Timer();
    	SmileyParser.init(this);
        smileyParser = SmileyParser.getInstance();
	}
	
	private void showTimelineGuidePage(){
		// The guide overlay stays visible until the user taps it once. The tap handler in
		// resourseMap stores false under this same preference file and key, so the two names must
		// stay in sync; a missing key counts as a first visit.
		SharedPreferences sp = getSharedPreferences("hupoz_params", MODE_PRIVATE); 
        boolean isFirstToEnterTimelinePage = sp.getBoolean("isFirstToEnterTimelinePage", true); 
        if(isFirstToEnterTimelinePage){
        	timelineGuideRelativeLayout.setVisibility(View.VISIBLE);
        }else{
        	timelineGuideRelativeLayout.setVisibility(View.GONE);;
        }
	}
	
	private void resourseMap(){
		// Finds views and wires every listener. It must run after setContentView, because all
		// lookups go through the inflated layout.
		titlebarRelativeLayout = (RelativeLayout)findViewById(R.id.titleBarRelativeLayout);
		homeImageButton = (ImageButton)findViewById(R.id.homeImageButton);
		refreshImageButton = (ImageButton)findViewById(R.id.refreshImageButton);
		titleNameTextView = (TextView)findViewById(R.id.titleNameTextView);
		contentListView = (MyRefreshableListView)findViewById(R.id.contentListView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// arrowImageView and the inner title layout are looked up inside the title bar's own
		// subtree.
		arrowImageView = (ImageView)titlebarRelativeLayout.findViewById(R.id.arrowImageView);
		titlebarInsideRelativeLayout = (RelativeLayout)titlebarRelativeLayout.findViewById(R.id.titleBarInsideRelativeLayout);
		menuListView = (ListView)findViewById(R.id.menuListView);
		menuRelativeLayout = (RelativeLayout)findViewById(R.id.menuRelativeLayout);
		
		//朋友圈导读
		timelineGuideRelativeLayout = (RelativeLayout)findViewById(R.id.timelineGuideRelativeLayout);
		timelineGuideRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timelineGuideRelativeLayout.setVisibility(View.GONE);
				// commit writes the flag synchronously, so the guide stays hidden on the next
				// visit.
				SharedPreferences.Editor editor = getSharedPreferences("hupoz_params", MODE_PRIVATE).edit();
				editor.putBoolean("isFirstToEnterTimelinePage", false);
		    	editor.commit();
			}
		});
		
		//path menu
		composerButtonsWrapper = (RelativeLayout)findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (RelativeLayout)findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = (ImageView)findViewById(R.id.composer_buttons_show_hide_button_icon);
		photoImageButton = (ImageButton)findViewById(R.id.composer_button_photo);
    	peopleImageButton = (ImageButton)findViewById(R.id.composer_button_people);
    	placeImageButton = (ImageButton)findViewById(R.id.composer_button_place);
    	musicImageButton = (ImageButton)findViewById(R.id.composer_button_music);
    	thoughtImageButton = (ImageButton)findViewById(R.id.composer_button_thought);
    	
    	initMenuList();
    	
    	menuRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the menu container outside the list closes the menu. The exit animation
				// plays first, and the container is hidden and the arrow reset only in
				// onAnimationEnd, so the list stays visible while it slides out.
				Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_top);
				hideAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						arrowImageView.setImageResource(R.drawable.arrow0);
						menuRelativeLayout.setVisibility(View.GONE);
					}
				
				});
				menuListView.startAnimation(hideAnimation);
			}
		});
    	
    	titleNameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container's visibility is the open or closed state. When GONE, the menu is
				// shown first, then animated in, and the arrow flips when the animation ends.
				// Otherwise it closes through the same exit sequence used by the container tap.
				if(menuRelativeLayout.getVisibility()==View.GONE){
					menuRelativeLayout.setVisibility(View.VISIBLE);
					Animation enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_top);
					enterAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							arrowImageView.setImageResource(R.drawable.arrow1);
						}
					
					});
					menuListView.startAnimation(enterAnimation);
				}else{
					Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_top);
					hideAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							arrowImageView.setImageResource(R.drawable.arrow0);
							menuRelativeLayout.setVisibility(View.GONE);
						}
					
					});
					menuListView.startAnimation(hideAnimation);
				}
			}
		});
    	
    	// The three loaders share one pattern: build credential-bearing params for the current
    	// option, call that kind's endpoint, then read state, more or numLeft, and the item array.
    	// Changes to the shared list are posted with runOnUiThread. Each loader returns a new
    	// TimelineAdapter, or null when there is nothing to show.
    	contentListView.setOnListListener(new OnListListener() {
			@Override
			public BaseAdapter onRefreshInBackground() {
				BaseAdapter adapter = null;
				
				//数据处理
				Map<String,Object> params = new HashMap<String,Object>();
				JSONObject result = null;
		        // Refresh cursors default to 0 when the list is empty or the top item lacks the
		        // key. The combined and personal feeds use nid; the single-kind feeds use id.
		        int topNid = 0;
		        int topId = 0;
		        
		        //取得列表顶部的nid和id
		        if(contentListView.lists!=null && !contentListView.lists.isEmpty()){
					if (contentListView.lists.get(0).containsKey("nid")) {
						topNid = (Integer) contentListView.lists.get(0).get("nid");
					}
					if(contentListView.lists.get(0).containsKey("id")){
						topId = (Integer) contentListView.lists.get(0).get("id");
					}
		        }
				
				// Each feed kind has its own endpoint, key names and page size. FLIRT and TWEET go
				// through postHttp or getHttp and unwrap ResultFromServer; the others get a
				// JSONObject straight from jsonPostHttp.
				switch (option) {
				case OPTION_ALL:
					// The combined feed sends the campus id as cid and the top nid as id. The
					// personal feed below sends the user's server id as uid and no campus id.
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("cid",StaticClass.campuseId);//campuse id
					params.put("count", Constants.REFRESH_NUM_OF_TIMELINE);
					params.put("id", topNid);
					result = HttpManagerClass.jsonPostHttp(
							params,
							"timelineRefresh",
							"https://www.campus-feed.example/mobile/timeline/refresh");
					break;
				case OPTION_FLIRT:
					params.put("campusId",StaticClass.campuseId);
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("newestFlirtId", topId);
					params.put("flirtNum", Constants.REFRESH_NUM_OF_FLIRT);
					// resultFromServer is declared in this case and reused by the TWEET case,
					// because all cases share the switch block's scope.
					ResultFromServer resultFromServer = HttpManagerClass.postHttp(params,"flirtrefresh","https://www.campus-feed.example/mobile/main");
					result = resultFromServer.resultJsonObject;
					break;
				case OPTION_TWEET:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("campusId", StaticClass.campuseId);
					params.put("newestPulseId", topId);
					params.put("count", Constants.REFRESH_NUM_OF_TWEET);
					resultFromServer = HttpManagerClass.getHttp(params, "impulseRefresh", "https://www.campus-feed.example/mobile/impulse");
					result = resultFromServer.resultJsonObject;
					break;
				case OPTION_ASK:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("id", topId);
					params.put("cid", StaticClass.campuseId);
					params.put("count", Constants.REFRESH_NUM_OF_ASK);
					result = HttpManagerClass.jsonPostHttp(
							params,
							"askRefresh",
							"https://www.campus-feed.example/mobile/ask/refresh");
					break;
				case OPTION_HELP:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("id", topId);
					params.put("cid", StaticClass.campuseId);
					params.put("count", Constants.REFRESH_NUM_OF_HELP);
					result = HttpManagerClass.jsonPostHttp(
							params,
							"helpRefresh",
							"https://www.campus-feed.example/mobile/help/refresh");
					break;
				case OPTION_MINE:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("id", topNid);
					params.put("uid", StaticClass.userInfo.idInServer);
					params.put("count", Constants.REFRESH_NUM_OF_MINE);
					result = HttpManagerClass.jsonPostHttp(
							params,
							"timelineForUserRefresh",
							"https://www.campus-feed.example/mobile/timelineUser/refresh");
					break;
				default:
					break;
				}
				
				//数据转换
				if (result != null) {
					// A moreThanRequest of 0 prepends the new items to the current list. Any other
					// value, including the -1 returned when the key is absent, replaces the list
					// with the new page and sets more to 1.
					final int moreThanRequest = getMoreFromJson(result);
					int state = getStateFromJson(result);
					// state 0 means nothing new. A missing state reads as -1 and falls into the
					// parsing branch like any other non-zero value.
					if (state == 0) {
						contentListView.newItemNum = 0;
					} else {
						final ArrayList<HashMap<String, Object>> newlist = getNodesFromJson(result);
						if (newlist != null) {
							if(contentListView.lists==null){
								contentListView.lists = new ArrayList<HashMap<String, Object>>();
							}
							// newItemNum is set to the count right away, while the list itself is
							// changed later on the UI thread.
							contentListView.newItemNum = newlist.size();
							// The list changes on the UI thread while the adapter is built on this
							// one. In the prepend case the adapter gets contentListView.lists, the
							// same object the runnable fills. In the replace case it gets newlist,
							// which the runnable then makes the shared list, so adapter and list
							// refer to the same data either way.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(moreThanRequest==0){
										contentListView.lists.addAll(0, newlist);
									}else{
										contentListView.lists = newlist;
										contentListView.more = 1;
									}
								}
							});
							adapter = new TimelineAdapter(getApplicationContext(), moreThanRequest == 0 ? contentListView.lists : newlist, R.layout.timeline_listview_item);
						} else {
							contentListView.newItemNum = 0;
						}
					}
				}
				return adapter;
			}
			
			@Override
			public BaseAdapter onMoreInBackground() {
				BaseAdapter adapter = null;
				//数据逻辑
				Map<String,Object> params = new HashMap<String,Object>();
				JSONObject result = null;
				
				// Load-more needs a non-empty list, because the cursor is the last item's nid for
				// the combined and personal feeds, or its id for the others. With no items the
				// method sends no request and returns null.
				if(contentListView.lists!=null && !contentListView.lists.isEmpty()){
					switch (option) {
					case OPTION_ALL:
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("cid",StaticClass.campuseId);
						params.put("count", Constants.MORE_NUM_OF_TIMELINE);
						params.put("id", (Integer) contentListView.lists.get(contentListView.lists
								.size() - 1).get("nid"));
						result = HttpManagerClass.jsonPostHttp(
								params,
								"timelineMore",
								"https://www.campus-feed.example/mobile/timeline/more");
						break;
					case OPTION_FLIRT:
						params.put("campusId",StaticClass.campuseId);
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("lastFlirtId", (Integer) contentListView.lists.get(contentListView.lists
										.size() - 1).get("id"));
						params.put("flirtNum", Constants.MORE_NUM_OF_FLIRT);
						ResultFromServer resultFromServer = HttpManagerClass.postHttp(
								params,
								"flirtmore",
								"https://www.campus-feed.example/mobile/main");
						result = resultFromServer.resultJsonObject;
						break;
					case OPTION_TWEET:
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("campusId", StaticClass.campuseId);
						params.put("lastPulseId", (Integer) contentListView.lists
										.get(contentListView.lists
												.size() - 1).get("id"));
						params.put("count", Constants.MORE_NUM_OF_TWEET);
						resultFromServer = HttpManagerClass.getHttp(
								params,
								"impulsemore",
								"https://www.campus-feed.example/mobile/impulse");
						result = resultFromServer.resultJsonObject;
						break;
					case OPTION_ASK:
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("id", (Integer) contentListView.lists.get(contentListView.lists
								.size() - 1).get("id"));
						params.put("cid", StaticClass.campuseId);
						params.put("count", Constants.MORE_NUM_OF_ASK);
						result = HttpManagerClass.jsonPostHttp(
								params,
								"askMore",
								"https://www.campus-feed.example/mobile/ask/more");
						break;
					case OPTION_HELP:
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("id", (Integer) contentListView.lists.get(contentListView.lists
								.size() - 1).get("id"));
						params.put("cid", StaticClass.campuseId);
						params.put("count", Constants.MORE_NUM_OF_HELP);
						result = HttpManagerClass.jsonPostHttp(
								params,
								"helpMore",
								"https://www.campus-feed.example/mobile/help/more");
						break;
					case OPTION_MINE:
						params.put("email", StaticClass.userInfo.email);
						params.put("password", StaticClass.userInfo.passWord);
						params.put("id", (Integer) contentListView.lists.get(contentListView.lists
								.size() - 1).get("nid"));
						params.put("uid", StaticClass.userInfo.idInServer);
						params.put("count", Constants.MORE_NUM_OF_MINE);
						result = HttpManagerClass.jsonPostHttp(
								params,
								"timelineForUserMore",
								"https://www.campus-feed.example/mobile/timelineUser/more");
						break;
					default:
						break;
					}
					
					
					//数据转换
					if (result != null) {
						// more is stored before the state check, so the list view learns whether
						// further pages exist even when state is 0. For FLIRT the value comes from
						// numLeft.
						contentListView.more = getMoreFromJson(result);
						int state = getStateFromJson(result);
						if (state != 0) {
							final ArrayList<HashMap<String, Object>> newlist = getNodesFromJson(result);
							// Appending happens on the UI thread. The adapter built below wraps
							// the same lists object, so it sees the new items once the runnable
							// has run. A null newlist appends nothing.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (newlist != null) {
										if (contentListView.lists != null) {
											contentListView.lists.addAll(newlist);
										}
									}
								}
							});
							adapter = new TimelineAdapter(getApplicationContext(), contentListView.lists, R.layout.timeline_listview_item);
						}
					}
				}
				
				return adapter;
			}
			
			@Override
			public BaseAdapter onInitInBackground() {
				BaseAdapter adapter = null;
				//数据逻辑
				Map<String,Object> params = new HashMap<String,Object>();
				// The initial load sends no cursor, only the page size, and replaces the shared
				// list outright.
				JSONObject result = null;
		    	
		    	switch (option) {
				case OPTION_ALL:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("cid",StaticClass.campuseId);//campuse id
					params.put("count", Constants.INIT_NUM_OF_TIMELINE);
					result = HttpManagerClass.jsonPostHttp(params,"timeline","https://www.campus-feed.example/mobile/timeline/main");
					break;
				case OPTION_FLIRT:
					params.put("campusId",StaticClass.campuseId);
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("flirtNum", Constants.INIT_NUM_OF_FLIRT);
					ResultFromServer resultFromServer = HttpManagerClass.postHttp(params,"flirt","https://www.campus-feed.example/mobile/main");
					result = resultFromServer.resultJsonObject;
					break;
				case OPTION_TWEET:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("campusId", StaticClass.campuseId);
					params.put("count", Constants.INIT_NUM_OF_TWEET);
					resultFromServer = HttpManagerClass.getHttp(params, "impulsemain", "https://www.campus-feed.example/mobile/impulse");
					result = resultFromServer.resultJsonObject;
					break;
				case OPTION_ASK:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("cid", StaticClass.campuseId);
					params.put("count", Constants.INIT_NUM_OF_ASK);
					result = HttpManagerClass.jsonPostHttp(params,"askMain","https://www.campus-feed.example/mobile/ask/main");
					break;
				case OPTION_HELP:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("cid", StaticClass.campuseId);
					params.put("count", Constants.INIT_NUM_OF_HELP);
					result = HttpManagerClass.jsonPostHttp(params,"helpMain","https://www.campus-feed.example/mobile/help/main");
					break;
				case OPTION_MINE:
					params.put("email", StaticClass.userInfo.email);
					params.put("password", StaticClass.userInfo.passWord);
					params.put("uid", StaticClass.userInfo.idInServer);
					params.put("count", Constants.INIT_NUM_OF_MINE);
					result = HttpManagerClass.jsonPostHttp(params,"timelineForUserMain","https://www.campus-feed.example/mobile/timelineUser/main");
					break;
				default:
					break;
				}
		    	
		    	
		    	if (result != null) {
					contentListView.more = getMoreFromJson(result);
					int state = getStateFromJson(result);
					if (state != 0) {
						// getNodesFromJson returns null instead of an empty list. A null result is
						// swapped for an empty list, so later refresh and load-more find a
						// non-null list; in that case no adapter is returned.
						contentListView.lists = getNodesFromJson(result);
						if (contentListView.lists == null) {
							contentListView.lists = new ArrayList<HashMap<String, Object>>();
						} else {
							if (contentListView.lists.size() != 0) {
								adapter = new TimelineAdapter(getApplicationContext(), 
										contentListView.lists, R.layout.timeline_listview_item);
							}
						}
					}
				}
		    	
		    	return adapter;
			}
			
			//POST EXECUTE
			@Override
			public void postInit() {}
			@Override
			public void postRefresh() {}
			@Override
			public void postMore() {}
		});
    	
    	contentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's map is read back through the list's own adapter at the clicked
				// position. refreshCommentNum later uses the same lookup, so both agree on
				// indexing even if the list view wraps the adapter.
				@SuppressWarnings("unchecked")
				HashMap<String,Object> hashMap = (HashMap<String,Object>)contentListView.getAdapter().getItem(position);
				if(hashMap!=null){
					TimeLineActivity.this.position = position;
					// The tapped row's counter view is kept so a returned count can be written
					// straight into it.
					commentTextViewBackUp = (TextView)view.findViewById(R.id.commentTextView);
					int type = (Integer) hashMap.get("type");
					switch (type) {
					case 0:
						startActivityForResult(prepareParamForFlirt(hashMap),Constants.FLIRT_ACTIVITY);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
						break;
					case 1:
						// Type 1 splits on photo_url. A non-empty URL opens the photo detail
						// screen; an empty or missing one opens the text-only feeling screen. Each
						// uses its own request code, and onActivityResult handles both the same
						// way.
						String photoUrl = (String)hashMap.get("photo_url");
						if(!TextUtils.isEmpty(photoUrl)){
							startActivityForResult(prepareParamForTweet(hashMap),Constants.TWEET_ACTIVITY);
							overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
						}else{
							startActivityForResult(prepareParamForFeeling(hashMap),Constants.FEELING_ACTIVITY);
							overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
						}
						break;
					case 2:
						startActivityForResult(prepareParamForAsk(hashMap),Constants.ASK_ACTIVITY);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
						break;
					case 3:
						startActivityForResult(prepareParamForHelp(hashMap),Constants.HELP_ACTIVITY);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
						break;
					default:
						break;
					}
				}
			}
		});
    	
    	homeImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	refreshImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// refreshImageButton opens RpStarActivity rather than reloading the list.
				Intent intent = new Intent(TimeLineActivity.this,RpStarActivity.class);
				startActivityForResult(intent, Constants.RP_STAR_ACTIVITY);
				overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
			}
		});
    	
    	//配置添加按钮的监听
        setListenerForPathMenu();
        
		// Footer text is white. The title starts with the combined-feed label, matching option's
		// default of OPTION_ALL.
		contentListView.setFooterTextColor(Color.WHITE);
        //更改title的名字
		titleNameTextView.setText("全部 @"+StaticClass.campuseName);
	}
	
	//初始化菜单列表
	private void initMenuList(){
		// Menu rows are built in the order of the OPTION_ constants, 0 to 5, so the tapped
		// position is stored in option unchanged. Reordering these entries means reordering the
		// constants too.
		String[] from = new String[]{"item"};
		int[] to = new int[]{R.id.itmeNameTextView};
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemMap0 = new HashMap<String, Object>();
		itemMap0.put("item", "全部");
		data.add(itemMap0);
		Map<String, Object> itemMap1 = new HashMap<String, Object>();
		itemMap1.put("item", "表白");
		data.add(itemMap1);
		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("item", "分享");
		data.add(itemMap2);
		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("item", "提问");
		data.add(itemMap3);
		Map<String, Object> itemMap4 = new HashMap<String, Object>();
		itemMap4.put("item", "求助");
		data.add(itemMap4);
		Map<String, Object> itemMap5 = new HashMap<String, Object>();
		itemMap5.put("item", "我的时.光");
		data.add(itemMap5);
		SimpleAdapter menuSimpleAdapter = new SimpleAdapter(
				getApplicationContext(), data, R.layout.menu_content,
				from, to);
		menuListView.setAdapter(menuSimpleAdapter);
		menuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// option changes at once, but the list reloads only in onAnimationEnd, after the
				// menu has slid away.
				option = position;
				Animation hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_top);
				hideAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						arrowImageView.setImageResource(R.drawable.arrow0);
						menuRelativeLayout.setVisibility(View.GONE);
						contentListView.initListView(progressBar);
					}
				
				});
				menuListView.startAnimation(hideAnimation);
				
				// The title is set per option. The personal feed's title has no campus suffix,
				// unlike the others.
				switch (position) {
				case OPTION_ALL:
					titleNameTextView.setText("全部 @"+ StaticClass.campuseName);
					break;
				case OPTION_FLIRT:
					titleNameTextView.setText("表白 @"+ StaticClass.campuseName);
					break;
				case OPTION_TWEET:
					titleNameTextView.setText("分享 @"+ StaticClass.campuseName);
					break;
				case OPTION_ASK:
					titleNameTextView.setText("提问 @"+ StaticClass.campuseName);
					break;
				case OPTION_HELP:
					titleNameTextView.setText("求助 @"+ StaticClass.campuseName);
					break;
				case OPTION_MINE:
					titleNameTextView.setText("我的时.光");
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	
	
	// 注册添加按钮的监听
	private void setListenerForPathMenu() {
		// 为主按钮添加监听
		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
            // The main button toggles the fan-out. Expanding plays the in-animations with argument
            // 300 and rotates the icon from 0 to -405; collapsing reverses both. The wrapper takes
            // clicks only while expanded, so its own handler below can collapse the menu.
            @Override
            public void onClick(View view) {
                // 设置主按钮第一次点击的动画效果
                if ( !areButtonsShowing ) {
                    MyAnimations.startAnimationsIn(composerButtonsWrapper, 300);
                    composerButtonsShowHideButtonIcon
                            .startAnimation( MyAnimations.getRotateAnimation( 0, -405, 300 ) );
                    composerButtonsWrapper.setClickable(true); 
                    composerButtonsWrapper.setFocusable(true); 
                }
                else {
                    MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
                    composerButtonsShowHideButtonIcon
                            .startAnimation( MyAnimations.getRotateAnimation( -405, 0, 300 ) );
                    composerButtonsWrapper.setClickable(false);
                    composerButtonsWrapper.setFocusable(false); 
                }
                areButtonsShowing = !areButtonsShowing;
            }
        } );
		// 子按钮的监听
		for ( int i = 0; i < composerButtonsWrapper.getChildCount(); i++ ) {
			// Each child's index is captured so that, on a click, every other child can be
			// animated differently from the tapped one.
			final int position = i;
			final ImageView smallIcon = (ImageView) composerButtonsWrapper
					.getChildAt( i );
			// A child click also collapses the fan-out: the main icon rotates from -225 to 0, the
			// flag flips, and the wrapper stops taking clicks and focus.
			smallIcon.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View view) {

					// 主按钮的动画效果
                    composerButtonsShowHideButtonIcon.startAnimation( MyAnimations
                            .getRotateAnimation( -225, 0, 300 ) );
                    areButtonsShowing = !areButtonsShowing;
                    composerButtonsWrapper.setClickable(false);
                    composerButtonsWrapper.setFocusable(false); 

					// 子按钮的动画效果
					Animation animation = MyAnimations.getMaxAnimation( 400 );
					if ( smallIcon == photoImageButton ) {
                        animation.setAnimationListener( new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                smallIcon.setClickable(false);
                                smallIcon.setFocusable(false);
                                smallIcon.setVisibility(View.GONE);
                                
                                Intent intent = new Intent(TimeLineActivity.this,ReleaseFlirtActivity.class);
                                startActivityForResult(intent, Constants.RELEASE_FLIRT_ACTIVITY);
                                overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
                            }
                        } );
					}
					else if ( smallIcon == peopleImageButton ) {
						animation.setAnimationListener( new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								smallIcon.setClickable(false);
								smallIcon.setFocusable(false);
								smallIcon.setVisibility(View.GONE);
								
								// This branch starts the photo chain; its release screen opens
								// later, from the filter result in onActivityResult.
								showImageDialog();
							}
						} );
					}
					else if ( smallIcon == placeImageButton ) {
						animation.setAnimationListener( new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								smallIcon.setClickable(false);
								smallIcon.setFocusable(false);
								smallIcon.setVisibility(View.GONE);
								
								Intent intent = new Intent(TimeLineActivity.this,ReleaseFeelingActivity.class);
								startActivityForResult(intent, Constants.RELEASE_FEELING_ACTIVITY);
								overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
							}
						} );

					}
					else if ( smallIcon == musicImageButton ) {
						animation.setAnimationListener( new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								smallIcon.setClickable(false);
								smallIcon.setFocusable(false);
								smallIcon.setVisibility(View.GONE);

								Intent intent = new Intent(TimeLineActivity.this,ReleaseAskActivity.class);
								startActivityForResult(intent, Constants.RELEASE_ASK_ACTIVITY);
								overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
							}
						} );
					}
					else if ( smallIcon == thoughtImageButton ) {
						animation.setAnimationListener( new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								smallIcon.setClickable(false);
								smallIcon.setFocusable(false);
								smallIcon.setVisibility(View.GONE);

								Intent intent = new Intent(TimeLineActivity.this,ReleaseHelpActivity.class);
								startActivityForResult(intent, Constants.RELEASE_HELP_ACTIVITY);
								overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
							}
						} );
					}
					// After the tapped button starts its animation, every other child gets the
					// mini animation. In this inner loop, i and smallIcon are new locals that
					// shadow the captured ones, and the tapped child is skipped by comparing with
					// the captured position.
					smallIcon.startAnimation( animation );

					// 其余ImageView的动画效果
					for ( int i = 0; i < composerButtonsWrapper
							.getChildCount(); i++ ) {
						if ( i == position ) continue;
						ImageView smallIcon = (ImageView) composerButtonsWrapper
								.getChildAt( i );
						smallIcon.startAnimation( MyAnimations.getMiniAnimation(
								300, smallIcon ) );
					}

				}
			} );
		}
		
		// 为不带透显的屏幕部分添加监听
        composerButtonsWrapper.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the wrapper outside the buttons collapses the fan-out by replaying the
                // main button's click, so the collapse steps live in one place. While collapsed,
                // the wrapper is not clickable.
                if ( areButtonsShowing ) {
                	composerButtonsShowHideButton.performClick();
                }
            }
        } );
	}

	private Intent prepareParamForTweet(HashMap<String,Object> hashMap){
		// Copies the row fields the tweet detail screen shows, including photo_url. The values are
		// read from the row map, where time is already a display string.
		Intent intent = new Intent(getApplicationContext(), TweetActivity.class);
		intent.putExtra("id", (Integer)hashMap.get("id"));
		intent.putExtra("user_id", (Integer)hashMap.get("user_id"));
		intent.putExtra("user_name", (String)hashMap.get("user_name"));
		intent.putExtra("time", (String)hashMap.get("time"));
		intent.putExtra("location", (String)hashMap.get("location"));
		intent.putExtra("commentNum", (Integer)hashMap.get("commentNum"));
		intent.putExtra("content", (String)hashMap.get("content"));
		intent.putExtra("avatar_url", (String)hashMap.get("avatar_url"));
		intent.putExtra("photo_url", (String)hashMap.get("photo_url"));
		return intent;
	}
	
	/**
	 * Sends the same fields as the tweet screen, without photo_url.
	 */
	private Intent prepareParamForFeeling(HashMap<String,Object> hashMap){
		Intent intent = new Intent(getApplicationContext(), FeelingActivity.class);
		intent.putExtra("id", (Integer)hashMap.get("id"));
		intent.putExtra("user_id", (Integer)hashMap.get("user_id"));
		intent.putExtra("user_name", (String)hashMap.get("user_name"));
		intent.putExtra("time", (String)hashMap.get("time"));
		intent.putExtra("location", (String)hashMap.get("location"));
		intent.putExtra("commentNum", (Integer)hashMap.get("commentNum"));
		intent.putExtra("content", (String)hashMap.get("content"));
		intent.putExtra("avatar_url", (String)hashMap.get("avatar_url"));
		return intent;
	}
	
	/**
	 * The flirt screen gets user_id as authorId and sent_location as location, plus sex; there is
	 * no name or avatar.
	 */
	private Intent prepareParamForFlirt(HashMap<String,Object> hashMap){
		Intent intent = new Intent(getApplicationContext(), FlirtActivity.class);
		intent.putExtra("id", (Integer)hashMap.get("id"));
		intent.putExtra("authorId", (Integer)hashMap.get("user_id"));
		intent.putExtra("time", (String)hashMap.get("time"));
		intent.putExtra("location", (String)hashMap.get("sent_location"));
		intent.putExtra("commentNum", (Integer)hashMap.get("commentNum"));
		intent.putExtra("content", (String)hashMap.get("content"));
		intent.putExtra("sex", (Integer)hashMap.get("sex"));
		return intent;
	}
	
	/**
	 * Sends the same fields as the feeling screen, aimed at AskActivity.
	 */
	private Intent prepareParamForAsk(HashMap<String,Object> hashMap){
		Intent intent = new Intent(getApplicationContext(), AskActivity.class);
		intent.putExtra("id", (Integer)hashMap.get("id"));
		intent.putExtra("user_id", (Integer)hashMap.get("user_id"));
		intent.putExtra("user_name", (String)hashMap.get("user_name"));
		intent.putExtra("time", (String)hashMap.get("time"));
		intent.putExtra("location", (String)hashMap.get("location"));
		intent.putExtra("commentNum", (Integer)hashMap.get("commentNum"));
		intent.putExtra("content", (String)hashMap.get("content"));
		intent.putExtra("avatar_url", (String)hashMap.get("avatar_url"));
		return intent;
	}
	
	/**
	 * Sends the ask fields plus the reward text.
	 */
	private Intent prepareParamForHelp(HashMap<String,Object> hashMap){
		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		intent.putExtra("id", (Integer)hashMap.get("id"));
		intent.putExtra("user_id", (Integer)hashMap.get("user_id"));
		intent.putExtra("user_name", (String)hashMap.get("user_name"));
		intent.putExtra("time", (String)hashMap.get("time"));
		intent.putExtra("location", (String)hashMap.get("location"));
		intent.putExtra("commentNum", (Integer)hashMap.get("commentNum"));
		intent.putExtra("content", (String)hashMap.get("content"));
		intent.putExtra("reward", (String)hashMap.get("reward"));
		intent.putExtra("avatar_url", (String)hashMap.get("avatar_url"));
		return intent;
	}
	

	// 从json中获得node
	private ArrayList<HashMap<String, Object>> getNodesFromJson(
			JSONObject inputJsonObject) {
		// Picks the array key by option: nodes for the combined and personal feeds, info for flirt
		// and tweet, asks, and helps. Each element is then parsed by its own type field, so the
		// combined feed yields mixed rows. Unknown types and elements that parse to null are
		// skipped. An empty result, or any JSONException including a missing array key, returns
		// null.
		ArrayList<HashMap<String, Object>> list;
		try {
			list = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonArray = null;
			switch (option) {
			case OPTION_ALL:
				jsonArray = inputJsonObject.getJSONArray("nodes");
				break;
			case OPTION_FLIRT:
				jsonArray = inputJsonObject.getJSONArray("info");
				break;
			case OPTION_TWEET:
				jsonArray = inputJsonObject.getJSONArray("info");
				break;
			case OPTION_ASK:
				jsonArray = inputJsonObject.getJSONArray("asks");
				break;
			case OPTION_HELP:
				jsonArray = inputJsonObject.getJSONArray("helps");
				break;
			case OPTION_MINE:
				jsonArray = inputJsonObject.getJSONArray("nodes");
				break;
			default:
				break;
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> itemHashMap = null;
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A missing or non-int type throws, and the catch below then drops the whole page,
				// not just this element.
				int type = jsonObject.getInt("type");
				switch (type) {
				case 1:
					itemHashMap = parseTweet(jsonObject);
					break;
				case 0:
					itemHashMap = parseFlirt(jsonObject);
					break;
				case 2:
					itemHashMap = parseAsk(jsonObject);
					break;
				case 3:
					itemHashMap = parseHelp(jsonObject);
					break;
				default:
					break;
				}
				// The parsers do not copy type, so it is added here for the adapter and the click
				// handler.
				if (itemHashMap != null && !itemHashMap.isEmpty()) {
					itemHashMap.put("type", type);
					list.add(itemHashMap);
				}
			}
			if (!list.isEmpty()) {
				return list;
			} else {
				return null;
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	// 解析脉冲
	private HashMap<String, Object> parseTweet(JSONObject inputJsonObject) {
		// Copies only the listed keys, each with a fixed type, and ignores the rest. time becomes
		// a display string through Constants.getTimeString, and avatar_url is mapped through
		// getAvatarThumbUrl. A value of the wrong type throws, making the whole item null, which
		// getNodesFromJson then skips.
		HashMap<String, Object> hashMap;
		try {
			hashMap = new HashMap<String, Object>();
			for (Iterator<String> iterator = inputJsonObject.keys(); iterator
					.hasNext() == true;) {
				String key = iterator.next();
				if (key.equals("nid")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("user_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("location")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("user_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("avatar_url")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, Constants.getAvatarThumbUrl(stringParam));
				} else if (key
						.equals("campus_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("college_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("device")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("time")) {
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("content")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("photo_url")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
					
					// 添加photo_crop_url
					if(!TextUtils.isEmpty(stringParam)){
						// photo_crop_url replaces everything from the last dot with _crop.jpg, so
						// pics/a.png becomes pics/a_crop.jpg. A non-empty photo_url must contain a
						// dot, because lastIndexOf would return -1. An empty URL stores null,
						// which the adapter treats as a text-only post.
						int index = stringParam.lastIndexOf(".");
						String crop_url = new StringBuilder().append(
								stringParam.substring(0, index)).append(
								"_crop.jpg").toString();
						hashMap.put("photo_crop_url", crop_url);
					}else{
						hashMap.put("photo_crop_url", null);
					}

				} else if (key
						.equals("commentNum")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("title")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("is_cross")) {
					hashMap.put(key, inputJsonObject.getInt(key));
				}

			}
			// An object with none of the known keys gives null rather than an empty map.
			if (!hashMap.isEmpty()) {
				return hashMap;
			} else {
				return null;
			}
		} catch (JSONException e) {
			hashMap = null;
		}

		return hashMap;
	}

	// 解析表白
	private HashMap<String, Object> parseFlirt(JSONObject inputJsonObject) {
		// Flirt items carry no user_name or avatar_url. meet_time is formatted like time, and sex,
		// is_anonymous and is_cross stay ints for the adapter and detail screen.
		HashMap<String, Object> hashMap;
		try {
			hashMap = new HashMap<String, Object>();
			for (Iterator<String> iterator = inputJsonObject.keys(); iterator
					.hasNext() == true;) {
				String key = iterator.next();
				if (key.equals("is_cross")) {
					hashMap.put(key, inputJsonObject.getInt(key));
				} else if (key
						.equals("nid")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("user_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("time")) {
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("meet_time")) {
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("description")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("sent_location")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("meet_location")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("sex")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("content")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("is_anonymous")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("commentNum")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				}
			}
			if (!hashMap.isEmpty()) {
				return hashMap;
			} else {
				return null;
			}
		} catch (JSONException e) {
			hashMap = null;
		}

		return hashMap;
	}

	// 解析提问
	private HashMap<String, Object> parseAsk(JSONObject inputJsonObject) {
		// Uses the same copy-known-keys scheme as parseTweet, without photo fields.
		HashMap<String, Object> hashMap;
		try {
			hashMap = new HashMap<String, Object>();
			for (Iterator<String> iterator = inputJsonObject.keys(); iterator
					.hasNext() == true;) {
				String key = iterator.next();
				if (key.equals("is_cross")) {
					hashMap.put(key, inputJsonObject.getInt(key));
				} else if (key
						.equals("nid")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("user_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("avatar_url")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, Constants.getAvatarThumbUrl(stringParam));
				} else if (key
						.equals("user_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("time")) {
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("location")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("content")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("commentNum")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("college_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				}
			}
			if (!hashMap.isEmpty()) {
				return hashMap;
			} else {
				return null;
			}
		} catch (JSONException e) {
			hashMap = null;
		}

		return hashMap;
	}

	// 解析求助
	private HashMap<String, Object> parseHelp(JSONObject inputJsonObject) {
		// Uses the same scheme as parseAsk, adding reward as a string that helpShow shows after a
		// coloured label.
		HashMap<String, Object> hashMap;
		try {
			hashMap = new HashMap<String, Object>();
			for (Iterator<String> iterator = inputJsonObject.keys(); iterator
					.hasNext() == true;) {
				String key = iterator.next();
				if (key.equals("is_cross")) {
					hashMap.put(key, inputJsonObject.getInt(key));
				} else if (key
						.equals("nid")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("user_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_id")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("time")) {
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("avatar_url")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, Constants.getAvatarThumbUrl(stringParam));
				} else if (key
						.equals("user_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("location")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("reward")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("content")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("commentNum")) {
					int intParam = inputJsonObject.getInt(key);
					hashMap.put(key, intParam);
				} else if (key
						.equals("campus_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				} else if (key
						.equals("college_name")) {
					String stringParam = inputJsonObject.getString(key);
					hashMap.put(key, stringParam);
				}
			}
			if (!hashMap.isEmpty()) {
				return hashMap;
			} else {
				return null;
			}
		} catch (JSONException e) {
			hashMap = null;
		}

		return hashMap;
	}
	
	// 获取状态码
	private int getStateFromJson(JSONObject inputJsonObject) {
		// Returns -1 when state is absent or not an int. Callers treat only 0 as the empty case.
		int state = -1;
		try {
			state = inputJsonObject.getInt("state");
		} catch (JSONException e) {}
		return state;
	}
	
	// 获取是否还有剩余节点
	private int getMoreFromJson(JSONObject inputJsonObject){
		// The flirt endpoint reports remaining items as numLeft; the others use more. A missing
		// key gives -1 in either case.
		int more = -1;
		if(option==OPTION_FLIRT){
			try {
				more = inputJsonObject.getInt("numLeft");
			} catch (JSONException e) {}
		}else{
			try {
				more = inputJsonObject.getInt("more");
			} catch (JSONException e) {}
		}
		return more;
	}
	
	
	private void showMenu(){
		// Builds a popup version of the filter menu, anchored under the inner title layout.
		// Choosing a row dismisses the popup, sets the title, stores the row index in option and
		// reloads the list at once. Any dismissal resets the arrow.
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu, null);
		ListView menuListView = (ListView)contentView;
		
		String[] from = new String[]{"item"};
		int[] to = new int[]{R.id.itmeNameTextView};
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemMap0 = new HashMap<String, Object>();
		itemMap0.put("item", "全部");
		data.add(itemMap0);
		Map<String, Object> itemMap1 = new HashMap<String, Object>();
		itemMap1.put("item", "我的");
		data.add(itemMap1);
		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("item", "八卦");
		data.add(itemMap2);
		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("item", "情书");
		data.add(itemMap3);
		Map<String, Object> itemMap4 = new HashMap<String, Object>();
		itemMap4.put("item", "提问");
		data.add(itemMap4);
		Map<String, Object> itemMap5 = new HashMap<String, Object>();
		itemMap5.put("item", "求助");
		data.add(itemMap5);
		SimpleAdapter menuSimpleAdapter = new SimpleAdapter(
				getApplicationContext(), data, R.layout.menu_content,
				from, to);
		menuListView.setAdapter(menuSimpleAdapter);
		// The last constructor argument makes the popup focusable, so it receives touches and key
		// events while shown.
		final PopupWindow menuPopupWindow = new PopupWindow(menuListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopupWindow.setAnimationStyle(R.style.image_menu_animation);
		menuPopupWindow.update();
		// A background drawable is set together with setOutsideTouchable, so a touch outside the
		// popup dismisses it.
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopupWindow.setOutsideTouchable(true);
		menuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				menuPopupWindow.dismiss();
				switch (position) {
				case OPTION_ALL:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 全部");
					break;
				case OPTION_FLIRT:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 我的");
					break;
				case OPTION_TWEET:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 八卦");
					break;
				case OPTION_ASK:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 情书");
					break;
				case OPTION_HELP:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 提问");
					break;
				case OPTION_MINE:
					titleNameTextView.setText("@"+ StaticClass.campuseName+" - 求助");
					break;
				default:
					break;
				}
				// option is stored before initListView, so the reload already uses the new feed
				// kind.
				option = position;
				contentListView.initListView(progressBar);
			}
		});
		menuPopupWindow.showAsDropDown(titlebarInsideRelativeLayout);
		menuPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowImageView.setImageResource(R.drawable.arrow0);
			}
		});
		
	}
	

	//获取图片弹出框
	private void showImageDialog(){
		// Each new photo starts by deleting the previous temporary file and creating one named
		// after the current time in milliseconds with a .jpg suffix. If external storage is not
		// mounted, no file is created and photoFile keeps the null that deletePhotoFile left.
		deletePhotoFile();
		createPhotoFile(ConstantClass.IMAGE_BASE_PATH,
				new StringBuilder().append(System.currentTimeMillis()).append(".jpg").toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加图片");
		builder.setItems(new String[]{
				"拍照",
				"从相册中选择"
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The camera writes straight into photoFile via EXTRA_OUTPUT. The gallery
					// choice returns a content Uri instead. Both results continue in
					// onActivityResult.
					if(which==0){
						//拍照
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));  
						startActivityForResult(intent, ConstantClass.CAPTURE_IMAGE);
					}else if(which==1){
						//从相册中选择
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
                        intent.setType("image/*");  
                        startActivityForResult(intent, ConstantClass.SELECT_IMAGE); 
					}
				}
			});
		AlertDialog alertDialog = builder.create();;
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	
	
	/**
	 * Renders the shared item maps. One row layout serves all four kinds, so every show method
	 * sets each view it touches: visibility, background, icons and layout rules. Otherwise a
	 * recycled row would keep the look of its previous kind. The helpers read the viewHolder field
	 * set in getView, so they are only valid during a getView call.
	 */
	class TimelineAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		private int layoutId;
		
		// 构造函数
		public TimelineAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, int layoutId) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.layoutId = layoutId;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows instead of failing.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an item's id changes when a refresh prepends items above it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are found once per inflated row and cached in its tag. commentIcon and
			// commentIconImageView are looked up by the same id, so both fields refer to one view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				viewHolder.avatarImageView = (ImageView) convertView
						.findViewById(R.id.avatarImageView);
				viewHolder.photoImageView = (ImageView) convertView
						.findViewById(R.id.photoImageView);
				viewHolder.shadowImageView = (ImageView) convertView
						.findViewById(R.id.shadowImageView);
				viewHolder.photoMaskImageView = (ImageView) convertView
						.findViewById(R.id.photoMaskImageView);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.nameTextView);
				viewHolder.commentTextView = (TextView) convertView
						.findViewById(R.id.commentTextView);
				viewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				viewHolder.locationTextView = (TextView) convertView
						.findViewById(R.id.locationTextView);
				viewHolder.timeIcon = (ImageView) convertView
						.findViewById(R.id.timeIconImageView);
				viewHolder.commentIcon = (ImageView) convertView
						.findViewById(R.id.commentIconImageView);
				viewHolder.rewardTextView = (TextView) convertView
						.findViewById(R.id.rewardTextView);
				viewHolder.hotImageView = (ImageView)convertView.findViewById(R.id.hotImageView);
				viewHolder.specificRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.specificRelativeLayout);
				viewHolder.locationIconImageView = (ImageView)convertView.findViewById(R.id.locationIconImageView);
				viewHolder.commentIconImageView = (ImageView)convertView.findViewById(R.id.commentIconImageView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// type must be present in every map, which getNodesFromJson ensures. A value outside 0
			// to 3 leaves a recycled row showing its previous content.
			int type = (Integer) list.get(position).get("type");
			switch (type) {
			case 0:
				flirtShow(position);
				break;
			case 1:
				tweetShowAndFeeling(position);
				break;
			case 2:
				askShow(position);
				break;
			case 3:
				helpShow(position);
				break;
			default:
				break;
			}
			
			return convertView;
		}
		
		/**
		 * is_cross, sex and commentNum are unboxed to int, so a flirt map without any of them
		 * throws here. The avatar is a fixed drawable: sex 0 picks mr_image, any other value
		 * miss_image. The name is fixed text, not the author's.
		 */
		private void flirtShow(int position){
			//热点区域显示与否
			int isHot = (Integer)list.get(position).get("is_cross");
			dealWithHotImage(isHot);
			
			//头像
			int sex = (Integer)list.get(position).get("sex");
			if(sex==0){
				//男
				viewHolder.avatarImageView.setImageResource(R.drawable.mr_image);
			}else{
				viewHolder.avatarImageView.setImageResource(R.drawable.miss_image);
			}
			
			//时间
			String time = (String) list.get(position).get("time");
			viewHolder.timeTextView.setText(time);

			//地址
			String sent_location = (String)list.get(position).get("sent_location");
			viewHolder.locationTextView.setText(sent_location);

			//内容
			String content = (String) list.get(position).get("content");
			setContentTextWithoutPhoto(viewHolder.contentTextView, content);
			
			//隐藏
			viewHolder.rewardTextView.setVisibility(View.GONE);

			//评论数
			int commentNum = (Integer) list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(String.valueOf(commentNum));
			
			//姓名
			viewHolder.nameTextView.setText("一封情书");
			// Flirt, ask and help rows draw a shadow resource at image alpha 120 of 255. Tweet
			// rows instead let the image loader paint the shadow at full alpha.
			viewHolder.shadowImageView.setBackgroundResource(R.drawable.shadow_avatar_flirt);
			viewHolder.shadowImageView.setAlpha(120);
			
			//隐藏
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.photoImageView.setVisibility(View.GONE);
			
			//不同样式
			viewHolder.specificRelativeLayout.setBackgroundResource(R.drawable.flirt_image_back);
			viewHolder.timeIcon.setImageResource(R.drawable.love_image);
			viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
			
			locateWhenFlirtFeelingAsk();
		}
		
		/**
		 * Serves both photo posts and text-only feelings. photo_crop_url decides which, and also
		 * selects the content text style, the photo visibility and the footer layout.
		 */
		private void tweetShowAndFeeling(int position){
			//热点区域显示与否
			int isHot = (Integer)list.get(position).get("is_cross");
			dealWithHotImage(isHot);
			
			//头像
			String avatar_url = (String) list.get(position).get("avatar_url");
			// A cached avatar is shown at once, with its shadow drawn from it. Otherwise the view
			// is cleared, a load is queued for this view and URL, and loadAvatar fills avatar and
			// shadow later. Clearing first stops a recycled row from showing the previous row's
			// avatar.
			Bitmap tmpBitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (tmpBitmap != null) {
				viewHolder.avatarImageView.setImageBitmap(tmpBitmap);
				if(imageDownLoader!=null){
					imageDownLoader.shadowImageShow(tmpBitmap, viewHolder.shadowImageView);
				}
				viewHolder.shadowImageView.setAlpha(255);
			} else {
				viewHolder.avatarImageView.setImageBitmap(null);
				if (imageDownLoader != null) {
					imageDownLoader.addNewMission(
							viewHolder.avatarImageView, avatar_url);
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView);
					imageDownLoader.loadAvatar(avatar_url, viewHolder.avatarImageView, viewHolder.shadowImageView);
				}
				viewHolder.shadowImageView.setAlpha(255);
			}
			
			//用户名
			String user_name = (String) list.get(position).get("user_name");
			viewHolder.nameTextView.setText(user_name);
			
			//时间
			String time = (String) list.get(position).get("time");
			viewHolder.timeTextView.setText(time);

			//内容
			String photo_crop_url = (String)list.get(position).get("photo_crop_url");
			String content = (String) list.get(position).get("content");
			// The text style must match the photo decision below: white on photo rows, black on
			// text rows.
			if(!TextUtils.isEmpty(photo_crop_url)){
				setContentTextWithPhoto(viewHolder.contentTextView, content);
			}else{
				setContentTextWithoutPhoto(viewHolder.contentTextView, content);
			}
			
			//隐藏
			viewHolder.rewardTextView.setVisibility(View.GONE);

			//地址
			String location = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(location);

			//评论数
			int commentNum = (Integer) list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(String.valueOf(commentNum));
			
			//区分有无图片，即是否是feeling
			if(!TextUtils.isEmpty(photo_crop_url)){
				photoInTweet();
				// The photo follows the same cache-then-download pattern, keyed by the crop URL
				// rather than the full photo URL.
				tmpBitmap = ConstantClass.getBitmapFromMemCache(photo_crop_url);
				if (tmpBitmap != null) {
					viewHolder.photoImageView.setImageBitmap(tmpBitmap);
				} else {
					viewHolder.photoImageView.setImageBitmap(null);
					if (imageDownLoader != null) {
						imageDownLoader.addNewMission(
								viewHolder.photoImageView, photo_crop_url);
						imageDownLoader.loadImage(photo_crop_url, viewHolder.photoImageView);
					}
				}
				
				//时间标志
				viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
				viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
				// With a photo, the footer is aligned to the photo mask. Without one, it goes
				// below the content text.
				locateWhenTweet();
			}else{
				//feeling
				photoInOthers();
				
				//时间标志
				viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
				viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
				locateWhenFlirtFeelingAsk();
			}
			
		}
		
		private void askShow(int position){
			//are hot
			int isHot = (Integer)list.get(position).get("is_cross");
			dealWithHotImage(isHot);
			
			//头像
			String avatar_url = (String) list.get(position).get("avatar_url");
			// On a cache miss the view is cleared and loadImage is used rather than loadAvatar.
			// The shadow then comes from the fixed resource set just below.
			Bitmap tmpBitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (tmpBitmap != null) {
				viewHolder.avatarImageView.setImageBitmap(tmpBitmap);
			} else {
				if (imageDownLoader != null) {
					imageDownLoader.addNewMission(viewHolder.avatarImageView, avatar_url);
				}
				viewHolder.avatarImageView.setImageBitmap(null);
				if (imageDownLoader != null) {
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView);
					imageDownLoader.loadImage(avatar_url, viewHolder.avatarImageView);
				}
			}
			// The fixed shadow and alpha are set on every bind, overriding whatever a recycled
			// tweet row left.
			viewHolder.shadowImageView.setBackgroundResource(R.drawable.shadow_avatar_ask);
			viewHolder.shadowImageView.setAlpha(120);
			
			//用户名
			String user_name = (String) list.get(position).get("user_name");
			viewHolder.nameTextView.setText(user_name);
			
			//时间
			String time = (String) list.get(position).get("time");
			viewHolder.timeTextView.setText(time);

			//内容
			String content = (String) list.get(position).get("content");
			setContentTextWithoutPhoto(viewHolder.contentTextView, content);
			
			//隐藏
			viewHolder.rewardTextView.setVisibility(View.GONE);

			//地址
			String location = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(location);

			//评论数
			int commentNum = (Integer) list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(String.valueOf(commentNum));
				
			photoInOthers();
			
			//时间标志
			viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
			viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
			locateWhenFlirtFeelingAsk();
		}
		
		private void helpShow(int position){
			//热点区域显示与否
			int isHot = (Integer)list.get(position).get("is_cross");
			dealWithHotImage(isHot);
			
			//头像
			String avatar_url = (String) list.get(position).get("avatar_url");
			Bitmap tmpBitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (tmpBitmap != null) {
				viewHolder.avatarImageView.setImageBitmap(tmpBitmap);
			} else {
				if (imageDownLoader != null) {
					imageDownLoader.addNewMission(
							viewHolder.avatarImageView, avatar_url);
				}
				viewHolder.avatarImageView.setImageBitmap(null);
				if (imageDownLoader != null) {
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView);
					imageDownLoader.loadImage(avatar_url, viewHolder.avatarImageView);
				}
			}
			viewHolder.shadowImageView.setBackgroundResource(R.drawable.shadow_avatar_help);
			viewHolder.shadowImageView.setAlpha(120);
			
			//用户名
			String user_name = (String) list.get(position).get("user_name");
			viewHolder.nameTextView.setText(user_name);
			
			//时间
			String time = (String) list.get(position).get("time");
			viewHolder.timeTextView.setText(time);

			photoInHelp();
			
			//内容
			String content = (String) list.get(position).get("content");
			setContentTextWithoutPhoto(viewHolder.contentTextView, content);
			
			//显示
			String reward = (String) list.get(position).get("reward");
			// The span covers characters 0 to 3, the label up to its colon, in the opaque colour
			// 0xffdc3826. Smiley spans are then added across the whole builder, so emoticons in
			// the reward text also render.
			SpannableStringBuilder rewardSpannableStringBuilder = new SpannableStringBuilder("我愿意: "+reward);
			rewardSpannableStringBuilder.setSpan(new ForegroundColorSpan(0xffdc3826), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.rewardTextView.setVisibility(View.VISIBLE);
			viewHolder.rewardTextView.setText(smileyParser.addSmileySpans(
					rewardSpannableStringBuilder,24));

			//地址
			String location = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(location);

			//评论数
			int commentNum = (Integer) list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(String.valueOf(commentNum));
			
			//时间标志
			viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
			viewHolder.commentIcon.setImageResource(R.drawable.ok_image_button);
			locateWhenHelp();
		}
		
		/**
		 * Rebuilds the footer rules: the location icon and text go below the content text on the
		 * left, and the comment count and icon on the right. New LayoutParams replace whatever
		 * locateWhenTweet or locateWhenHelp set on a recycled row. All margins are in dp,
		 * converted with dp2px.
		 */
		private void locateWhenFlirtFeelingAsk(){
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            locationIconImageViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.contentTextView.getId());
            locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            locationIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);
            viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
            
            RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            locationTextViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.contentTextView.getId());
            locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,viewHolder.locationIconImageView.getId());
            locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            // The 55 dp right margin leaves room on the right, where the comment count is placed.
            locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);
            locationTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);
            viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
            
            RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentTextViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.contentTextView.getId());
            commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            commentTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);
            viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
            RelativeLayout.LayoutParams comentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            comentIconImageViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.contentTextView.getId());
            comentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,viewHolder.commentTextView.getId());
            comentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
            comentIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);
            viewHolder.commentIconImageView.setLayoutParams(comentIconImageViewLayoutParams);
		}
		
		/**
		 * Same footer arrangement, anchored below rewardTextView, which only help rows show. The
		 * comment icon's top margin is 10 dp here instead of 15.
		 */
		private void locateWhenHelp(){
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
			locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			locationIconImageViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.rewardTextView.getId());
			locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);
			viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
            
            RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            locationTextViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.rewardTextView.getId());
            locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,viewHolder.locationIconImageView.getId());
            locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);
            locationTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);
            viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
            
            RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentTextViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.rewardTextView.getId());
            commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            commentTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);
            viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
            RelativeLayout.LayoutParams comentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            comentIconImageViewLayoutParams.addRule(RelativeLayout.BELOW,viewHolder.rewardTextView.getId());
            comentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,viewHolder.commentTextView.getId());
            comentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
            comentIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 10);
            viewHolder.commentIconImageView.setLayoutParams(comentIconImageViewLayoutParams);
		}
		
		/**
		 * For photo rows, the footer aligns to the bottom of the photo mask, using small bottom
		 * margins in place of the top margins used by the other layouts.
		 */
		private void locateWhenTweet(){
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,viewHolder.photoMaskImageView.getId());
            locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            locationIconImageViewLayoutParams.bottomMargin = ConstantClass.dp2px(getApplicationContext(), 2);
            viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
            
            RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            locationTextViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,viewHolder.photoMaskImageView.getId());
            locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF,viewHolder.locationIconImageView.getId());
            locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);
            viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
            
            RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,viewHolder.photoMaskImageView.getId());
            commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);
            viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
            RelativeLayout.LayoutParams comentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            comentIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,viewHolder.photoMaskImageView.getId());
            comentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,viewHolder.commentTextView.getId());
            comentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
            comentIconImageViewLayoutParams.bottomMargin = ConstantClass.dp2px(getApplicationContext(), 1);
            viewHolder.commentIconImageView.setLayoutParams(comentIconImageViewLayoutParams);
		}
		
		/**
		 * Only is_cross equal to 1 shows the hot marker; any other value hides it, which resets
		 * recycled rows.
		 */
		private void dealWithHotImage(int isHot){
			//是否是是热点
			if(isHot==1){
				viewHolder.hotImageView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.hotImageView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Hides the photo and mask and gives the content block a white background, undoing
		 * photoInTweet on a recycled row.
		 */
		private void photoInOthers(){
			viewHolder.photoImageView.setVisibility(View.GONE);
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.WHITE);
		}
		
		private void photoInHelp(){
			viewHolder.photoImageView.setVisibility(View.GONE);
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.WHITE);
		}
		
		/**
		 * Shows the photo and mask at a fixed 160 dp height and clears the content block's
		 * background. Heights are written back through setLayoutParams so the change is applied.
		 */
		private void photoInTweet(){
			//显示
			viewHolder.photoImageView.setVisibility(View.VISIBLE);
			viewHolder.photoMaskImageView.setVisibility(View.VISIBLE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams)viewHolder.photoImageView.getLayoutParams();
			RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams)viewHolder.photoMaskImageView.getLayoutParams();
			photoLayoutParams.height = ConstantClass.dp2px(getApplicationContext(), 160);
			maskLayoutParams.height = ConstantClass.dp2px(getApplicationContext(), 160);
			viewHolder.photoImageView.setLayoutParams(photoLayoutParams);
			viewHolder.photoMaskImageView.setLayoutParams(maskLayoutParams);
		}
		
		/**
		 * Photo rows use white 15 sp text with 8 dp side padding and 4 dp top padding. Content
		 * goes through addSmileySpans with 24.
		 */
		private void setContentTextWithPhoto(TextView contentTextView,String content){
			if(contentTextView!=null){
				contentTextView.setTextColor(Color.WHITE);
				contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				contentTextView.setPadding(ConstantClass.dp2px(context, 8), ConstantClass.dp2px(context, 4), ConstantClass.dp2px(context, 8), 0);
				contentTextView.setText(smileyParser.addSmileySpans(content, 24));
			}
		}
		
		/**
		 * Text rows use black 17 sp text with 16 dp side padding and 8 dp top padding. Both text
		 * styles are set on every bind, since rows are recycled between kinds.
		 */
		private void setContentTextWithoutPhoto(TextView contentTextView,String content){
			if(contentTextView!=null){
				contentTextView.setTextColor(Color.BLACK);
				contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				contentTextView.setPadding(ConstantClass.dp2px(context, 16), ConstantClass.dp2px(context, 8), ConstantClass.dp2px(context, 16), 0);
				contentTextView.setText(smileyParser.addSmileySpans(content, 24));
			}
		}
	}
	
	
	/**
	 * Per-row cache of child views, stored as the row's tag and filled once when the row is
	 * inflated.
	 */
	private static class ViewHolder {
		// 头像
		public ImageView avatarImageView;

		// 图片
		public ImageView photoImageView;

		// 头像蒙板
		public ImageView shadowImageView;

		// 图片蒙板
		public ImageView photoMaskImageView;

		// 用户名
		public TextView nameTextView;

		// 评论数
		public TextView commentTextView;

		// 时间
		public TextView timeTextView;

		// 内容
		public TextView contentTextView;

		// 位置
		public TextView locationTextView;

		// 时间图标
		public ImageView timeIcon;

		// 评论图标
		public ImageView commentIcon;
		
		// 求助中的奖励
		public TextView rewardTextView;
		
		//热点图标
		public ImageView hotImageView;
		
		//specific relative
		public RelativeLayout specificRelativeLayout;
		
		//location icon
		public ImageView locationIconImageView;
		//comment icon
		public ImageView commentIconImageView;
	}
	
	//私有函数
	private boolean createPhotoFile(String fileDir, String fileName) {
		// Returns true only when external storage is mounted and the file already exists or was
		// created. The directory comes from fileDir, but the file is always placed under
		// ConstantClass.IMAGE_BASE_PATH; showImageDialog passes that same path. When storage is
		// not mounted, neither photoFileDir nor photoFile is set.
		boolean status = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 在SD卡上创建文件
			File explorePicDirectory = new File(fileDir);
			if (!explorePicDirectory.exists()) {
				try {
					// A SecurityException from mkdirs returns false before either field is set.
					explorePicDirectory.mkdirs();
				} catch (SecurityException e) {
					return status;
				}
			}
			photoFileDir = fileName;
			photoFile = new File(ConstantClass.IMAGE_BASE_PATH, fileName);
			try {
				// An existing file counts as success. An IOException leaves status false, but
				// photoFileDir and photoFile have already been set.
				if (!photoFile.exists()) {
					status = photoFile.createNewFile();
				}else{
					status = true;
				}
			} catch (IOException e) {
			}

		}
		return status;
	}
	
	/**
	 * Removes the temporary photo and clears both fields. It runs before each new photo and in
	 * onDestroy, so at most one temporary file is kept.
	 */
	private void deletePhotoFile(){
		if(photoFile!=null){
			photoFile.delete();
			photoFile = null;
		}
		photoFileDir = "";
	}
	
	/**
	 * Needs the returned intent, the saved row view and a commentNum extra; -1 is the default that
	 * means absent. With no adapter set, as after a load that returned null, nothing changes.
	 */
	private void refreshCommentNum(Intent intent){
		if(intent!=null && commentTextViewBackUp!=null){
			int num = intent.getIntExtra("commentNum", -1);
			if(num!=-1){
				if(contentListView.getAdapter()==null){
					return;
				}
				commentTextViewBackUp.setText(String.valueOf(num));
				@SuppressWarnings("unchecked")
				HashMap<String,Object> hashMap = (HashMap<String,Object>)contentListView.getAdapter().getItem(position);
				// The map is the one the adapter renders from, so the new count survives when the
				// row is rebound or scrolled out and back.
				hashMap.put("commentNum", num);
			}
		}
	}
	
}
