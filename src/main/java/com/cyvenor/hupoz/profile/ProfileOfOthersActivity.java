/*
 * Shows another user's profile from values passed in the launching Intent. onCreate copies the
 * extras into fields, builds a position-to-URL map of four avatar URLs from them, then binds the
 * views and click listeners. The gallery adapter and the gallery click handler both read that
 * shared map by position; thumbnails come from a memory cache or are queued on the
 * ImageDownLoader, which onDestroy closes. Taps open the RP page, a full avatar browser, a message
 * thread or the user's timeline, and the last two need a user id other than -1.
 */
package com.cyvenor.hupoz.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.message.MessageReplyActivity;
import com.cyvenor.hupoz.timeline.TimeLineOfOtherActivity;

import java.util.ArrayList;
import java.util.HashMap;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;

public class ProfileOfOthersActivity extends Activity {

	private TextView titleNameTextView;//标题栏
	private ImageButton backImageButton;//返回
	private ImageButton replyImageButton;//编辑
	private ImageView genderImageView;//性别
	private MyGallery gallery;//头像图片
	private TextView xueXiaoTextView,xueYuanTextView;//学校,学院
	private TextView qianMingTextView;//签名
	private TextView huDongTextView;//回复列表
	private TextView rpTextView;
	private RelativeLayout huDongRelativeLayout;
	private RelativeLayout shiGuangRelativeLayout;
	private RelativeLayout rpRelativeLayout;
	private ImageDownLoader imageDownLoader;//多任务异步加载头像的帮助类
	private GalleryAdapter galleryAdapter;//头像gallery
	/**
	 * Keys 0 to 3 hold avatarStr and avatar1Str to avatar3Str, so a gallery position is also a map
	 * key; null values are stored too, so the map always has four entries once initParams has run.
	 */
	private HashMap<Integer,String> avatarUrlMap;
	
	private String avatarStr,avatar1Str,avatar2Str,avatar3Str;//用户头像,1到3表示分级头像的缩略图url
	private String nickNameString;//昵称
	private String emailString;//电子邮箱
	/**
	 * Absent from the Intent it stays -1, which later shows the girl icon because only 0 selects
	 * the boy icon.
	 */
	private int sex;//性别
	private String campusString,collegeString;//校区,院校
	/**
	 * -1 means no id was passed, and the message and timeline entries then show a toast instead of
	 * opening.
	 */
	private int userId;
	private String statu;
	/**
	 * -1 means no rank was passed and is shown as "??".
	 */
	private int rank;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page_for_other);
        
        // The order is required: initParams copies the avatar fields into the map at put time, so
        // they must already be read, and resourseMap builds the adapter that reads that map.
        getDataFromIntent();
        initParams();
        resourseMap();
    }

    @Override
    public void finish() {
    	super.finish();
    	// Runs after super.finish so the fade-up and slide-right pair replaces the default close
    	// transition.
    	overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
    }
    
    /**
     * 
     * 从上一个页面Activity传递过来的参数
     * 
     * @return void
     */
    private void getDataFromIntent() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		avatarStr = intent.getStringExtra("avatar_url");
    		avatar1Str = intent.getStringExtra("avatar_1");
    		avatar2Str = intent.getStringExtra("avatar_2");
    		avatar3Str = intent.getStringExtra("avatar_3");
    		emailString = intent.getStringExtra("email");
    		nickNameString = intent.getStringExtra("user_name");
    		sex = intent.getIntExtra("sex", -1);
    		campusString = intent.getStringExtra("campus_name");
    		collegeString = intent.getStringExtra("college_name");
    		userId = intent.getIntExtra("user_id", -1);
    		statu = intent.getStringExtra("statu");
    		rank = intent.getIntExtra("rank", -1);
    	}else{
    		this.setResult(RESULT_CANCELED);
    		this.finish();
    	}
    }
    
    /**
     * 
     * 初始化参数，包括异步加载帮助类
     * 
     * @return void
     */
    private void initParams() {
    	imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
    	avatarUrlMap = new HashMap<Integer, String>();
    	avatarUrlMap.put(0, avatarStr);
    	avatarUrlMap.put(1, avatar1Str);
    	avatarUrlMap.put(2, avatar2Str);
    	avatarUrlMap.put(3, avatar3Str);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Relies on initParams having created the downloader in onCreate.
    	imageDownLoader.closeImageDownLoader();
    }
    
    /**
     * 
     * 初始化控件
     * 
     * @return void
     */
    private void resourseMap() {
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		genderImageView = (ImageView) findViewById(R.id.genderImageView);
		gallery = (MyGallery) findViewById(R.id.gallery);
		xueXiaoTextView = (TextView) findViewById(R.id.xueXiaoTextView);
		xueYuanTextView = (TextView) findViewById(R.id.xueYuanTextView);
		qianMingTextView = (TextView) findViewById(R.id.qianMingTextView);
		huDongTextView = (TextView) findViewById(R.id.huDongTextView);
		rpTextView = (TextView) findViewById(R.id.rpTextView);
		
		huDongRelativeLayout = (RelativeLayout) findViewById(R.id.huDongRelativeLayout);
		shiGuangRelativeLayout = (RelativeLayout) findViewById(R.id.shiGuangRelativeLayout);
		rpRelativeLayout = (RelativeLayout) findViewById(R.id.rpRelativeLayout);
		
		/**
		 * 初始化头像gallery
		 */
		galleryAdapter = new GalleryAdapter(getApplicationContext());
		gallery.setAdapter(galleryAdapter);
		// Starts the gallery on position 1, the avatar_1 entry, rather than the main avatar at 0.
		gallery.setSelection(1);
		
		/**
		 * 页面数据处理
		 */
		titleNameTextView.setText(nickNameString);
		if (rank == -1) {
			rpTextView.setText("??");
		}else {
			rpTextView.setText(rank+"");
		}
		// Only 0 picks the boy icon; any other value, including the -1 default, picks the girl
		// icon.
		if (sex == 0) {
			genderImageView.setImageResource(R.drawable.boy);
		}else {
			genderImageView.setImageResource(R.drawable.girl);
		}
		qianMingTextView.setText(statu);
		xueXiaoTextView.setText(campusString);
		xueYuanTextView.setText(collegeString);
		
		/**
		 * 事件监听
		 */
		rpRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileOfOthersActivity.this, RpIntroductionPage.class);
				startActivityForResult(intent, Constants.RP_INTRODUCTION_ACTIVITY);
				overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
			}
		});
		backImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null, empty or "0" URL counts as no avatar, so tapping that slot does nothing.
				if (TextUtils.isEmpty(avatarUrlMap.get(position)) || avatarUrlMap.get(position).equals("0")) {
					return;
				}
				// Builds the browser's list from every usable URL in the map, skipping the same
				// null, empty and "0" values.
				ArrayList<String> avatarUrlArrayList = new ArrayList<String>();
				for (String url : avatarUrlMap.values()) {
					if (!TextUtils.isEmpty(url) && !url.equals("0")) {
						avatarUrlArrayList.add(url);
					}
				}
				if (avatarUrlArrayList.size() != 0) {
					Intent intent = new Intent(ProfileOfOthersActivity.this, GalleryBrowserActivity.class);
					// The start index is found by value, so if two slots hold the same URL,
					// indexOf returns the first match. For example, with slots 0 and 2 both set to
					// one URL, tapping slot 2 still opens at that shared entry's first index.
					intent.putExtra("avatarSelectIndex", avatarUrlArrayList.indexOf(avatarUrlMap.get(position)));
					intent.putStringArrayListExtra("avatarUrls", avatarUrlArrayList);
					startActivityForResult(intent, Constants.GALLERY_BROWSER_ACTIVITY);
				}
			}
		});
		huDongRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userId != -1) {
					Intent tmpIntent = new Intent(ProfileOfOthersActivity.this, MessageReplyActivity.class);
					tmpIntent.putExtra("uid", userId);
					tmpIntent.putExtra("avatar_url", avatarStr);
					tmpIntent.putExtra("user_name", nickNameString);
					startActivityForResult(tmpIntent, ConstantClass.MESSAGE_SINGLE_PAGE);
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
				}else {
					Toast.makeText(ProfileOfOthersActivity.this, "无法获取用户信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		shiGuangRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (userId != -1) {
					Intent tmpIntent = new Intent(ProfileOfOthersActivity.this, TimeLineOfOtherActivity.class);
					tmpIntent.putExtra("uid", userId);
					tmpIntent.putExtra("user_name", nickNameString);
					startActivityForResult(tmpIntent, ConstantClass.SHIGUANG_OF_OTHER_PAGE);
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
				}else {
					Toast.makeText(ProfileOfOthersActivity.this, "无法获取用户信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the started pages are passed to the superclass only and change nothing
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 头像Gallery的adapter
	 */
	class GalleryAdapter extends BaseAdapter {
		/**
		 * Used only to get the LayoutInflater in getView.
		 */
		private Context context;
		
		public GalleryAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// Always 4 after initParams, even when some URLs are null, so empty slots still get a
			// view.
			return avatarUrlMap.size();
		}

		@Override
		public Object getItem(int position) {
			return avatarUrlMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView = LayoutInflater.from(context).inflate(R.layout.avatar_content_in_info_page, null);
			ImageView imageView = (ImageView) myView.findViewById(R.id.avatarImageView);
			String url = avatarUrlMap.get(position);
			// The thumbnail URL is derived from the stored URL; when it comes back empty, the
			// image view keeps whatever the layout gives it.
			String thumb_url = Constants.getAvatarThumbUrl(url);
			if (!TextUtils.isEmpty(thumb_url)) {
				// A memory-cache hit is drawn at once; on a miss, the view is registered with the
				// URL and the load is started on the downloader.
				Bitmap avatarBitmap = ConstantClass.getBitmapFromMemCache(thumb_url);
				if (avatarBitmap != null) {
					imageView.setImageBitmap(avatarBitmap);
				}else {
					if (imageDownLoader != null) {
						imageDownLoader.addNewMission(imageView, thumb_url);
						imageDownLoader.loadImage(thumb_url, imageView);
					}
				}
			}
			return myView;
		}
	}
}
