/*
 * Shows the timeline of one other user, whose uid and display name arrive in the launching Intent.
 * A MyRefreshableListView runs three loads (init, refresh, more) through an OnListListener. Each
 * load posts the uid, a page size of 40 and the signed-in user's credentials, turns the reply's
 * "nodes" array into HashMaps keyed by field name plus an Integer "type", and hands back a
 * TimelineAdapter over that list. Tapping a row opens a detail screen chosen by type and saves the
 * row's position and comment TextView, so refreshCommentNum can update the count when the screen
 * returns RESULT_OK. onActivityResult also chains a photo flow (capture or pick, crop, filter,
 * release), and photoFile and photoFileDir carry that flow's state from one result to the next.
 */
package com.cyvenor.hupoz.timeline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.constant.MyAnimations;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyRefreshableListView.OnListListener;
import com.cyvenor.hupoz.constant.SmileyParser;
import com.cyvenor.hupoz.profile.FilterPage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class TimeLineOfOtherActivity extends Activity
{
	/**
	 * 成员变量
	 */
	private int userId; //用户id
	/**
	 * Defaults to -1 in getDataFromIntent when the "uid" extra is absent; it is sent as "uid" in
	 * every request.
	 */
	private String userName; //用户呢称
	
	/**
	 * 相机文件夹
	 */
	private File photoFile;
	/**
	 * Holds only a file name relative to ConstantClass.IMAGE_BASE_PATH, not a full path.
	 * createPhotoFile sets it, the FILTER_PAGE result replaces it, and deletePhotoFile resets it
	 * to "".
	 */
	private String photoFileDir;
	/**
	 * Used only for a moment in the SELECT_IMAGE branch: decoded from the picked image, written to
	 * disk, then recycled.
	 */
	private Bitmap photoBitmap;
	
	
	/**
	 * 图片下载器
	 */
	private ImageDownLoader imageDownLoader;

	/**
	 * 资源映射
	 */
	private RelativeLayout titlebarRelativeLayout; //标题栏布局
	private ImageButton homeImageButton; //返回图标	
	private ImageButton refreshImageButton; //刷新图标
	private TextView titleNameTextView; //标题栏文本
	private MyRefreshableListView contentListView; //主体内容布局
	private ProgressBar progressBar; //正在加载动画
	private ImageView arrowImageView; //标题栏箭头
	private RelativeLayout titlebarInsideRelativeLayout; //标题栏布局
	
	
	/**
	 * Adapter position of the last tapped row; refreshCommentNum uses it to find the map whose
	 * "commentNum" it overwrites.
	 */
	private int position;
	/**
	 * Comment-count view of the last tapped row, captured in onItemClick so a returning detail
	 * screen can update the visible number directly.
	 */
	private TextView commentTextViewBackUp;
	
	/**
	 * 表情解析
	 */
	public SmileyParser smileyParser;

	
	/**
	 * The call order matters. The Intent is read before resourseMap puts userName in the title.
	 * objectInit builds imageDownLoader and smileyParser, which every adapter row reads.
	 * setContentView must come before any findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getDataFromIntent(); //从Intent中获取数据
		
		objectInit(); //初始化对象
		
		// resourseMap looks views up in this layout, so it has to be inflated first.
		setContentView(R.layout.timeline_of_other);

		resourseMap(); //资源映射
		
		// Must follow resourseMap, which installs the OnListListener whose onInitInBackground
		// supplies the first adapter.
		contentListView.initListView(progressBar); //初始化数据
	}

	// 从Intent中获取数据
	private void getDataFromIntent()
	{
		// A null Intent leaves userId at 0 rather than -1, because the -1 default only applies
		// inside getIntExtra.
		Intent intent = getIntent();
		if (intent != null)
		{
			userId = intent.getIntExtra("uid", -1);
			userName = intent.getStringExtra("user_name");
		}
	}
	
	@Override
	protected void onResume()
	{
		// After super.onResume, the static pointer StaticClass.currentActivity is set to this
		// screen and the analytics session resumes. onPause ends the session.
		super.onResume();

		// 保持当前活跃Activity
		StaticClass.currentActivity = this;

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(this);
	}
	
	/**
	 * Every branch acts only on its own request code. The five detail screens (tweet, feeling,
	 * flirt, ask, help) all come back to refreshCommentNum, and only with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A detail screen that finishes with anything but RESULT_OK leaves the count shown in the
		// row unchanged.
		if (requestCode == Constants.TWEET_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				refreshCommentNum(data);
			}
		}
		else if (requestCode == Constants.FEELING_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				refreshCommentNum(data);
			}
		}
		else if (requestCode == Constants.FLIRT_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				refreshCommentNum(data);
			}
		}
		else if (requestCode == Constants.ASK_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				refreshCommentNum(data);
			}
		}
		else if (requestCode == Constants.HELP_ACTIVITY)
		{
			if (resultCode == RESULT_OK)
			{
				refreshCommentNum(data);
			}
		}
		else if (requestCode == ConstantClass.CAPTURE_IMAGE)
		{
			if (resultCode == RESULT_OK)
			{
				// 进行裁剪
				Intent intent = new Intent("com.android.camera.action.CROP");
				// The camera wrote to photoFile (EXTRA_OUTPUT in showImageDialog). This path,
				// IMAGE_BASE_PATH plus photoFileDir, names that same file, so the crop reads it
				// and writes the result back over it.
				intent.setDataAndType(Uri.fromFile(new File(ConstantClass.IMAGE_BASE_PATH, photoFileDir)), "image/*");
				intent.putExtra("crop", true);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// Requests a square 1:1 crop scaled to 640x640. Because "return-data" is false,
				// the result goes to the EXTRA_OUTPUT file, not into the returned Intent.
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ConstantClass.IMAGE_BASE_PATH, photoFileDir)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, Constants.CROP_ACTIVITY);
			}
		}
		else if (requestCode == ConstantClass.SELECT_IMAGE)
		{
			if (resultCode == RESULT_OK)
			{
				// The gallery returns a content Uri, not a file. The image is decoded and saved
				// under photoFileDir so the crop below can work on a file Uri, as in the camera
				// branch.
				Uri pictureUrl = data.getData();

				// 获取ContentResolver
				ContentResolver cr = this.getContentResolver();

				// 获取选择的照片
				try
				{
					// Only IOException is caught. If opening or decoding fails, photoBitmap keeps
					// whatever it held before.
					InputStream in = cr.openInputStream(pictureUrl);
					photoBitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				// 保存照片为图片
				ConstantClass.saveBitmapToSd(photoFileDir, photoBitmap, 100);

				// 释放内存
				if (photoBitmap != null && !photoBitmap.isRecycled())
				{
					// The crop step reads from disk, so the decoded pixels are freed right after
					// saving.
					photoBitmap.recycle();
				}

				// 创建Intent
				Intent intent = new Intent("com.android.camera.action.CROP");
				// photoFile and IMAGE_BASE_PATH plus photoFileDir name the same file, because
				// createPhotoFile builds both from one fileName.
				intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
				intent.putExtra("crop", true);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, Constants.CROP_ACTIVITY);
			}
		}
		else if (requestCode == Constants.CROP_ACTIVITY)
		{
			// Only the file name goes to FilterPage, under "fileUri". A cancelled or failed crop
			// just shows a toast, and the temp file stays until deletePhotoFile runs.
			if (resultCode == RESULT_OK)
			{
				Intent intent = new Intent(this, FilterPage.class);
				intent.putExtra("fileUri", photoFileDir);
				startActivityForResult(intent, ConstantClass.FILTER_PAGE);
			} else
			{
				// Any resultCode other than RESULT_OK lands here, including a user cancel.
				Toast.makeText(getApplicationContext(), "crop failed", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == ConstantClass.FILTER_PAGE)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// The filter screen may return a different file name, which replaces photoFileDir.
				// photoFile still points at the file created before the capture.
				photoFileDir = data.getStringExtra("fileUri");
				Intent intent = new Intent(this, ReleaseTweetActivity.class);
				intent.putExtra("photoFileDir", photoFileDir);
				startActivityForResult(intent, Constants.RELEASE_TWEET_ACTIVITY);
				overridePendingTransition(R.anim.enter_from_bottom, R.anim.retain);
			}
		}
		else if (requestCode == Constants.RELEASE_TWEET_ACTIVITY
				|| requestCode == Constants.RELEASE_ASK_ACTIVITY
				|| requestCode == Constants.RELEASE_FLIRT_ACTIVITY
				|| requestCode == Constants.RELEASE_FEELING_ACTIVITY
				|| requestCode == Constants.RELEASE_HELP_ACTIVITY)
		{
			// Any of the five release screens returning RESULT_OK reloads the newest items through
			// autoRefreshListView.
			if (resultCode == RESULT_OK)
			{
				contentListView.autoRefreshListView();
			}
		}
	}

	/**
	 * Releases the image loader and deletes the temp photo. deletePhotoFile handles a null
	 * photoFile, so it is fine when no photo was taken.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (imageDownLoader != null)
		{
			imageDownLoader.closeImageDownLoader();
		}
		
		// Removes only the file photoFile points at, not any file name the filter step returned.
		deletePhotoFile();
	}

	@Override
	public void finish()
	{
		super.finish();

		// Called after super.finish, so this exit animation applies to every way of leaving,
		// including the home button.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}

	/**
	 * Runs before setContentView. The adapter uses imageDownLoader and smileyParser, so both must
	 * exist before the first load.
	 */
	private void objectInit()
	{
		// 初始化图片下载器
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
		
		// 初始化弹出布局动画
		MyAnimations.initOffset(getApplicationContext());		
		
		//表情解析
		SmileyParser.init(this);
		// SmileyParser.init(this) on the line above must run before getInstance. Every content and
		// reward text goes through this parser.
		smileyParser = SmileyParser.getInstance();
	}

	/**
	 * Looks up the views, hides the title arrow and refresh button, installs the three list
	 * loaders and the row-click routing, and sets the footer colour and title text.
	 */
	private void resourseMap()
	{
		// 资源映射
		titlebarRelativeLayout = (RelativeLayout) findViewById(R.id.titleBarRelativeLayout);
		homeImageButton = (ImageButton) findViewById(R.id.homeImageButton);
		refreshImageButton = (ImageButton) findViewById(R.id.refreshImageButton);
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The arrow and inner layout are searched only inside the title bar, not in the whole
		// window.
		arrowImageView = (ImageView) titlebarRelativeLayout.findViewById(R.id.arrowImageView);
		titlebarInsideRelativeLayout = (RelativeLayout) titlebarRelativeLayout
				.findViewById(R.id.titleBarInsideRelativeLayout);

		// 控制显示隐藏
		arrowImageView.setVisibility(View.GONE);
		// This screen shows neither the title arrow nor the refresh button.
		refreshImageButton.setVisibility(View.GONE);

		// 设置OnListListener事件
		contentListView.setOnListListener(new OnListListener()
		{
			// Full reload. It returns null when the request fails, when state is 0, or when no
			// items parse, and a TimelineAdapter over contentListView.lists otherwise.
			@SuppressWarnings("unchecked")
			@Override
			public BaseAdapter onInitInBackground()
			{				
				BaseAdapter adapter = null;

				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("email", StaticClass.userInfo.email); //用户登陆邮箱
				paramsMap.put("password", StaticClass.userInfo.passWord); //用户登陆密码
				// userId is sent as it stands, including -1 when the Intent had no uid.
				paramsMap.put("uid", userId); //获取消息的用户id
				// Page size. The refresh and more loaders send the same count.
				paramsMap.put("count", 40); //每次请求的个数

				String method_name = "timelineOfUserMain";
				String url = "https://www.campus-timeline.example/mobile/timelineOfUser/main";
				
				// A null reply means the request failed, and the method falls through to return a
				// null adapter.
				JSONObject jsonObject = HttpManagerClass.jsonPostHttp(paramsMap, method_name, url);
				
				//数据不为空
				if (jsonObject != null)
				{
					// more is read before state is checked, so even a failed reply updates it. A
					// missing "more" key gives -1.
					contentListView.more = getMoreFromJson(jsonObject);
					
					// 获取服务器状态码
					int state = getStateFromJson(jsonObject);
					
					// 判断是否成功
					if (state != 0)
					{
						//获取消息
						contentListView.lists.clear();
						// getNodesFromJson returns null for an empty page or a malformed reply, so
						// null is swapped for an empty list below. Refresh and more can then read
						// lists without a null check.
						contentListView.lists = getNodesFromJson(jsonObject);

						//判断消息是否为空
						if (contentListView.lists == null)
						{
							// An empty page gets an empty list and no adapter. Only the else-if
							// branch builds one.
							contentListView.lists = new ArrayList<HashMap<String, Object>>();
						}
						else if (contentListView.lists.size() != 0)
						{
							//创建适配器
							adapter = new TimelineAdapter(getApplicationContext(), contentListView.lists, R.layout.timeline_listview_item);
						}
					}
				}

				// null tells the list view there is nothing new to show.
				return adapter;
			}

			// Pulls items newer than the first one in the list. It either prepends them or, when
			// the reply flags more, replaces the list with them.
			@SuppressWarnings("unchecked")
			@Override
			public BaseAdapter onRefreshInBackground()
			{
				BaseAdapter adapter = null;

				//获取id
				int newestNid = 0;
				// The first item is the newest. Its "nid" goes to the server as "id". An empty
				// list, or a first item without "nid", sends 0.
				if (contentListView.lists != null && !contentListView.lists.isEmpty())
				{
					if (contentListView.lists.get(0).containsKey("nid"))
					{
						newestNid = (Integer) contentListView.lists.get(0).get("nid");
					}
					
					if (contentListView.lists.get(0).containsKey("id"))
					{
						int newestId = (Integer) contentListView.lists.get(0).get("id");
					}
				}
			
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("email", StaticClass.userInfo.email); //用户登陆邮箱
				paramsMap.put("password", StaticClass.userInfo.passWord); //用户登陆密码
				paramsMap.put("uid", userId); //获取消息的用户id
				paramsMap.put("count", 40); //每次请求的个数
				// The server receives the newest nid under the key "id", the same key
				// onMoreInBackground uses for the oldest nid.
				paramsMap.put("id", newestNid); //向服务器传值
				
				String method_name = "timelineOfUserRefresh";
				String url = "https://www.campus-timeline.example/mobile/timelineOfUser/refresh";
				
				JSONObject jsonObject = HttpManagerClass.jsonPostHttp(paramsMap, method_name, url);
				
				//数据不为空
				if (jsonObject != null)
				{
					// Final so the UI-thread Runnable can read it. It picks the merge rule below.
					final int moreThanRequest = getMoreFromJson(jsonObject);
					
					// 获取服务器状态码
					int state = getStateFromJson(jsonObject);
					
					// 判断是否成功
					if (state == 0)
					{
						// A reply with state 0 reports zero new items and returns a null adapter.
						contentListView.newItemNum = 0;
					}
					else
					{
						//获取消息
						final ArrayList<HashMap<String, Object>> newlist = getNodesFromJson(jsonObject);
						
						//判断消息是否为空
						if (newlist == null)
						{
							// No parsable items, so the count of new items is 0.
							contentListView.newItemNum = 0;
						}
						else if (contentListView.lists == null)
						{
							contentListView.newItemNum = 0;
						}						
						else
						{
							//更新最新消息条数						
							contentListView.newItemNum = newlist.size();
							
							// The list changes only on the UI thread, so the adapter built after
							// this call can exist before the Runnable runs. With more == 0 the
							// adapter wraps the same contentListView.lists object the Runnable
							// prepends into; otherwise it wraps newlist, the same object later
							// assigned to lists.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Example: 40 items loaded and 5 newer arrive with more == 0,
									// so the list becomes 45 with the 5 at the front. A nonzero
									// more instead makes the 5 the whole list.
									if (moreThanRequest == 0)
									{
										contentListView.lists.addAll(0, newlist);
									}								
									else
									{
										// Replacing drops the older items, and more is set to 1
										// below.
										contentListView.lists = newlist;
										contentListView.more = 1;
									}										
								}
							});
							
							//创建适配器
							adapter = new TimelineAdapter(getApplicationContext(), moreThanRequest == 0 ? contentListView.lists : newlist, R.layout.timeline_listview_item);
						}
					}
				}

				// null when the reply, the state or the parsed page gives nothing to add.
				return adapter;
			}

			// Appends the next older page. Its position comes from the last item's "nid".
			@SuppressWarnings("unchecked")
			@Override
			public BaseAdapter onMoreInBackground()
			{
				BaseAdapter adapter = null;
				
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				//判断是否有数据
				if (contentListView.lists != null && !contentListView.lists.isEmpty())
				{	
					paramsMap.put("email", StaticClass.userInfo.email); //用户登陆邮箱
					paramsMap.put("password", StaticClass.userInfo.passWord); //用户登陆密码
					paramsMap.put("uid", userId); //获取消息的用户id
					paramsMap.put("count", 40); //每次请求的个数
					// The oldest loaded item is last. Its nid tells the more endpoint where the
					// next (older) page starts, so loading more depends on the list staying in
					// server order.
					paramsMap.put("id", (Integer) contentListView.lists.get(contentListView.lists.size() - 1).get("nid")); //向服务器传值
				} 
				else
				{
					// An empty or missing list has no last nid, so no request is made.
					return adapter;
				}

				// The endpoint and method name come from Constants, not literals as in the other
				// two loaders.
				String method_name = Constants.CMD_TIMELINE_OF_USER_MORE;
				String url = Constants.URL_OF_USER_TIMELINE_MORE;
				
				// The same key set as the other two loaders. "id" here carries the oldest nid.
				JSONObject jsonObject = HttpManagerClass.jsonPostHttp(paramsMap, method_name, url);
				
				//数据不为空
				if (jsonObject != null)
				{
					//判断是否还有数据
					contentListView.more = getMoreFromJson(jsonObject);
					
					// 获取服务器状态码
					int state = getStateFromJson(jsonObject);
					
					// 判断是否成功
					if (state != 0)
					{
						//获取消息
						final ArrayList<HashMap<String, Object>> newlist = getNodesFromJson(jsonObject);
						
						//添加至集合中
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// A page with no parsable items appends nothing. The adapter is
								// still built over the unchanged list.
								if (newlist != null && contentListView.lists != null)
								{
									// The adapter built after this Runnable is posted wraps this
									// same list object, so it includes the appended page once the
									// Runnable has run.
									contentListView.lists.addAll(newlist);
								}
							}
						});

						//创建适配器
						adapter = new TimelineAdapter(getApplicationContext(), contentListView.lists, R.layout.timeline_listview_item);
					}
				}

				// Non-null whenever state is not 0, even when nothing was appended.
				return adapter;
			}

			// The three post hooks do nothing on this screen.
			@Override
			public void postInit()
			{
				
			}

			@Override
			public void postRefresh()
			{
				
			}

			@Override
			public void postMore()
			{
				
			}
		});

		// ListView事件
		contentListView.setOnItemClickListener(new OnItemClickListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//获取消息
				HashMap<String, Object> hashMap = (HashMap<String, Object>) contentListView.getAdapter().getItem(position);
				
				// Rows with no map, such as a header or footer the adapter returns null for, are
				// ignored.
				if (hashMap != null)
				{
					// Saved before routing, so refreshCommentNum can later find this row's map and
					// TextView.
					TimeLineOfOtherActivity.this.position = position;
					// The count view of this row as it is now bound; refreshCommentNum writes to
					// it directly.
					commentTextViewBackUp = (TextView)view.findViewById(R.id.commentTextView);
					
					// Matches the type getNodesFromJson stored: 0 flirt, 1 tweet or feeling, 2
					// ask, 3 help.
					int type = (Integer) hashMap.get("type");
					
					switch (type)
					{
						case 0: //一封情书
							startActivityForResult(prepareParamForFlirt(hashMap), Constants.FLIRT_ACTIVITY);
							overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
							break;
						case 1: //一条树洞
							// Type 1 splits on photo_url. An empty or missing URL opens
							// FeelingActivity, for example when the reply had no photo_url key. A
							// non-empty one opens TweetActivity.
							if (TextUtils.isEmpty((String)hashMap.get("photo_url")))
							{
								startActivityForResult(prepareParamForFeeling(hashMap), Constants.FEELING_ACTIVITY);
								overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
							}
							else
							{
								startActivityForResult(prepareParamForTweet(hashMap), Constants.TWEET_ACTIVITY);
								overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
							}
							break;
						case 2: //一个问题
							startActivityForResult(prepareParamForAsk(hashMap), Constants.ASK_ACTIVITY);
							overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
							break;
						case 3: //一个告示
							startActivityForResult(prepareParamForHelp(hashMap), Constants.HELP_ACTIVITY);
							overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
							break;
						// Unknown types open nothing, but position and commentTextViewBackUp have
						// already been overwritten.
						default:
							break;
					}
				}
			}
		});

		// 监听事件
		homeImageButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Scrolls to the top first when there are items, then starts a refresh.
		refreshImageButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// contentListView is checked for null here, yet the refresh call below uses it
				// unconditionally.
				if (contentListView != null && contentListView.lists != null && contentListView.lists.size() > 0)
				{
					contentListView.setSelection(0);
				}

				contentListView.autoRefreshListView();
			}
		});

		// 修改样式
		contentListView.setFooterTextColor(Color.WHITE);

		// 设置数据
		titleNameTextView.setText(userName);
	}

	/**
	 * Copies the map fields into extras under the same names. Only this builder adds photo_url,
	 * which TweetActivity receives.
	 */
	private Intent prepareParamForTweet(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), TweetActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		intent.putExtra("user_id", (Integer) hashMap.get("user_id"));
		intent.putExtra("user_name", (String) hashMap.get("user_name"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("avatar_url", (String) hashMap.get("avatar_url"));
		intent.putExtra("photo_url", (String) hashMap.get("photo_url"));
		
		return intent;
	}

	/**
	 * Same fields as the tweet builder but without photo_url.
	 */
	private Intent prepareParamForFeeling(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), FeelingActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		intent.putExtra("user_id", (Integer) hashMap.get("user_id"));
		intent.putExtra("user_name", (String) hashMap.get("user_name"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("avatar_url", (String) hashMap.get("avatar_url"));
		
		return intent;
	}

	/**
	 * The flirt extras use other names: user_id goes out as "authorId" and sent_location as
	 * "location". sex is added, and no name or avatar is sent.
	 */
	private Intent prepareParamForFlirt(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), FlirtActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		// The map key is "user_id", but the receiving screen reads "authorId".
		intent.putExtra("authorId", (Integer) hashMap.get("user_id"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("sent_location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("sex", (Integer) hashMap.get("sex"));
		
		return intent;
	}

	/**
	 * Same extras as the feeling builder, routed to AskActivity.
	 */
	private Intent prepareParamForAsk(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), AskActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		intent.putExtra("user_id", (Integer) hashMap.get("user_id"));
		intent.putExtra("user_name", (String) hashMap.get("user_name"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("avatar_url", (String) hashMap.get("avatar_url"));
		
		return intent;
	}

	/**
	 * Like the ask builder, plus "reward", which only parseHelp stores.
	 */
	private Intent prepareParamForHelp(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		intent.putExtra("user_id", (Integer) hashMap.get("user_id"));
		intent.putExtra("user_name", (String) hashMap.get("user_name"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("reward", (String) hashMap.get("reward"));
		intent.putExtra("avatar_url", (String) hashMap.get("avatar_url"));
		
		return intent;
	}

	/**
	 * Parses the "nodes" array into one map per item, choosing the parser by "type". It returns
	 * null for an empty result or a JSONException at this level, such as a missing "nodes", a
	 * non-object element or a missing "type".
	 */
	private ArrayList<HashMap<String, Object>> getNodesFromJson(JSONObject inputJsonObject)
	{
		try
		{
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			// A missing "nodes" key throws here, and the whole page becomes null.
			JSONArray jsonArray = inputJsonObject.getJSONArray("nodes");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				HashMap<String, Object> itemHashMap = null;

				JSONObject itemJsonObject = jsonArray.getJSONObject(i);

				// An element without an integer "type" throws, which discards every item of the
				// page, not just this one.
				int type = itemJsonObject.getInt("type");

				switch (type)
				{
					case 0: //一封情书
						itemHashMap = parseFlirt(itemJsonObject);
						break;
					case 1: //一条树洞
						itemHashMap = parseTweet(itemJsonObject);
						break;
					case 2: //一个问题
						itemHashMap = parseAsk(itemJsonObject);
						break;
					case 3: //一个告示
						itemHashMap = parseHelp(itemJsonObject);
						break;
					default:
						break;
				}

				// Each parser catches its own JSONException and returns null, so a bad field drops
				// only that item. Unknown types also drop out here.
				if (itemHashMap != null && !itemHashMap.isEmpty())
				{
					// "type" is added after parsing, so the parsers need not copy it. The adapter
					// and the click handler both switch on it.
					itemHashMap.put("type", type);
					list.add(itemHashMap);
				}
			}

			// An empty page comes back as null, never as an empty list. Callers swap in an empty
			// list or skip the merge.
			if (!list.isEmpty())
			{
				return list;
			} 
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Copies only the keys it knows from a tweet or feeling node. Unknown keys are ignored, and a
	 * missing key leaves no entry, not a default value.
	 */
	private HashMap<String, Object> parseTweet(JSONObject inputJsonObject)
	{
		try
		{
			HashMap<String, Object> tweetHashMap = new HashMap<String, Object>();

			// JSON key order decides the order of the copies. Each key is handled on its own, so
			// the order does not change the result.
			Iterator<String> iterator = inputJsonObject.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (key.equals("nid"))
				{
					int keyValue = inputJsonObject.getInt(key);
					tweetHashMap.put(key, keyValue);
				}
				else if (key.equals("id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					tweetHashMap.put(key, keyValue);
				}				
				else if (key.equals("user_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					tweetHashMap.put(key, keyValue);
				}
				else if (key.equals("campus_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					tweetHashMap.put(key, keyValue);
				}				
				else if (key.equals("location"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}
				else if (key.equals("user_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}				
				else if (key.equals("avatar_url"))
				{
					String keyValue = inputJsonObject.getString(key);
					// Stored as the thumbnail URL from Constants.getAvatarThumbUrl, not the raw
					// value. The adapter uses this key both for the memory-cache lookup and for
					// the download.
					tweetHashMap.put(key, Constants.getAvatarThumbUrl(keyValue));
				}			
				else if (key.equals("campus_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}
				else if (key.equals("college_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}				
				else if (key.equals("device"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}				
				else if (key.equals("time"))
				{
					long keyValue = inputJsonObject.getLong(key);
					// The raw long is turned into a display string here, so "time" holds a String
					// from then on and later code can't compare times numerically.
					String displayTime = Constants.getTimeString(keyValue);

					tweetHashMap.put(key, displayTime);
				}				
				else if (key.equals("content"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}	
				else if (key.equals("photo_url"))
				{
					// The raw URL is kept for the click route. photo_crop_url, derived below,
					// decides whether the row shows a photo.
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
					
					// 由原图地址得到裁剪图地址
					if (!TextUtils.isEmpty(keyValue))
					{
						// Relies on a non-empty URL containing a '.', whose last occurrence marks
						// the extension.
						int index_of_dot = keyValue.lastIndexOf(".");
						
						// Example: ".../p/42.png" becomes ".../p/42_crop.jpg". The extension is
						// always replaced with "_crop.jpg".
						String cropPhotoUrl = keyValue.substring(0, index_of_dot) + "_crop.jpg";
						
						tweetHashMap.put("photo_crop_url", cropPhotoUrl);
					}
					else
					{
						// The key is stored with a null value, which the adapter reads as "no
						// photo".
						tweetHashMap.put("photo_crop_url", null);
					}
				}		
				else if (key.equals("commentNum"))
				{
					int keyValue = inputJsonObject.getInt(key);
					tweetHashMap.put(key, keyValue);
				}
				else if (key.equals("title"))
				{
					String keyValue = inputJsonObject.getString(key);
					tweetHashMap.put(key, keyValue);
				}	
				else if (key.equals("is_cross"))
				{
					int is_cross = inputJsonObject.getInt(key);					
					tweetHashMap.put("is_cross", is_cross);
				}	
			}

			// A node with none of the known keys gives null, and getNodesFromJson drops it.
			if (!tweetHashMap.isEmpty())
			{
				return tweetHashMap;
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			// A known key whose value has the wrong type, such as a non-numeric "nid", drops the
			// whole item.
			return null;
		}
	}

	/**
	 * Flirt nodes have no avatar or user name. The adapter picks an avatar drawable from "sex" and
	 * shows "sent_location" as the place.
	 */
	private HashMap<String, Object> parseFlirt(JSONObject inputJsonObject)
	{
		try
		{
			HashMap<String, Object> flirtHashMap = new HashMap<String, Object>();

			Iterator<String> iterator = inputJsonObject.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (key.equals("is_cross"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("nid"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}				
				else if (key.equals("user_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("campus_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}				
				else if (key.equals("time"))
				{
					long keyValue = inputJsonObject.getLong(key);

					String displayTime = Constants.getTimeString(keyValue);

					flirtHashMap.put(key, displayTime);
				}
				else if (key.equals("meet_time"))
				{
					long keyValue = inputJsonObject.getLong(key);
					String displayTime = Constants.getTimeString(keyValue);

					flirtHashMap.put(key, displayTime);
				}				
				else if (key.equals("description"))
				{
					String keyValue = inputJsonObject.getString(key);
					flirtHashMap.put(key, keyValue);
				}	
				else if (key.equals("sent_location"))
				{
					String keyValue = inputJsonObject.getString(key);
					flirtHashMap.put(key, keyValue);
				}	
				else if (key.equals("meet_location"))
				{
					String keyValue = inputJsonObject.getString(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("sex"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("content"))
				{
					String keyValue = inputJsonObject.getString(key);
					flirtHashMap.put(key, keyValue);
				}	
				else if (key.equals("is_anonymous"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}
				else if (key.equals("commentNum"))
				{
					int keyValue = inputJsonObject.getInt(key);
					flirtHashMap.put(key, keyValue);
				}

			}

			if (!flirtHashMap.isEmpty())
			{
				return flirtHashMap;
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Ask nodes keep avatar, name, location and counts, but no photo or reward.
	 */
	private HashMap<String, Object> parseAsk(JSONObject inputJsonObject)
	{
		try
		{
			HashMap<String, Object> askHashMap = new HashMap<String, Object>();

			Iterator<String> iterator = inputJsonObject.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (key.equals("is_cross"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}
				else if (key.equals("nid"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}
				else if (key.equals("id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}				
				else if (key.equals("user_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}
				else if (key.equals("campus_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}				
				else if (key.equals("avatar_url"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, Constants.getAvatarThumbUrl(keyValue));
				}			
				else if (key.equals("user_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, keyValue);
				}				
				else if (key.equals("time"))
				{
					long keyValue = inputJsonObject.getLong(key);
					String displayTime = Constants.getTimeString(keyValue);

					askHashMap.put(key, displayTime);
				}				
				else if (key.equals("location"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, keyValue);
				}				
				else if (key.equals("content"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, keyValue);
				}					
				else if (key.equals("commentNum"))
				{
					int keyValue = inputJsonObject.getInt(key);
					askHashMap.put(key, keyValue);
				}					
				else if (key.equals("campus_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, keyValue);
				}
				else if (key.equals("college_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					askHashMap.put(key, keyValue);
				}	
			}

			if (!askHashMap.isEmpty())
			{
				return askHashMap;
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Like parseAsk plus "reward", which helpShow puts after a coloured prefix.
	 */
	private HashMap<String, Object> parseHelp(JSONObject inputJsonObject)
	{
		try
		{
			HashMap<String, Object> helpHashMap = new HashMap<String, Object>();

			Iterator<String> iterator = inputJsonObject.keys();

			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (key.equals("is_cross"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}
				else if (key.equals("nid"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}
				else if (key.equals("id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}				
				else if (key.equals("user_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}
				else if (key.equals("campus_id"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}				
				else if (key.equals("time"))
				{
					long keyValue = inputJsonObject.getLong(key);
					String displayTime = Constants.getTimeString(keyValue);

					helpHashMap.put(key, displayTime);
				}				
				else if (key.equals("avatar_url"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, Constants.getAvatarThumbUrl(keyValue));
				}			
				else if (key.equals("user_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}				
				else if (key.equals("location"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}	
				else if (key.equals("reward"))
				{
					// Kept as a String. helpShow appends it to its prefix text.
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}			
				else if (key.equals("content"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}					
				else if (key.equals("commentNum"))
				{
					int keyValue = inputJsonObject.getInt(key);
					helpHashMap.put(key, keyValue);
				}	
				else if (key.equals("campus_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}
				else if (key.equals("college_name"))
				{
					String keyValue = inputJsonObject.getString(key);
					helpHashMap.put(key, keyValue);
				}	
			}

			if (!helpHashMap.isEmpty())
			{
				return helpHashMap;
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Gives -1 when "state" is missing or not an integer. Callers treat only 0 as failure, so a
	 * missing state counts as success.
	 */
	private int getStateFromJson(JSONObject inputJsonObject)
	{
		int state = -1;
		
		try
		{
			state = inputJsonObject.getInt("state");
		} catch (JSONException e)
		{
			// Resets to the same -1 the variable started with, so both failure paths return -1.
			state = -1;
		}
		
		return state;
	}
	
	/**
	 * Gives -1 when "more" is missing or not an integer. The refresh loader treats any nonzero
	 * value, including -1, as "replace the list".
	 */
	private int getMoreFromJson(JSONObject inputJsonObject)
	{
		int more = -1;
		
		try
		{
			more = inputJsonObject.getInt("more");
		} catch (JSONException e)
		{
			more = -1;
		}
		
		return more;
	}	
	
	
	/**
	 * Starts the photo flow. It removes any earlier temp file, creates a fresh one named after the
	 * current time in milliseconds, then offers camera or gallery. The results continue in
	 * onActivityResult under CAPTURE_IMAGE or SELECT_IMAGE.
	 */
	private void showImageDialog()
	{
		// 删除不必要的照片
		deletePhotoFile();

		// 设置照片保存路径
		createPhotoFile(ConstantClass.IMAGE_BASE_PATH, System.currentTimeMillis() + ".jpg");

		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title and both item labels are shown as fixed literals, not from resources.
		builder.setTitle("添加图片");
		String[] items =
		{ "拍照", "从相册中选择" };
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					// The camera writes straight into photoFile, the file the CAPTURE_IMAGE branch
					// then crops.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent, ConstantClass.CAPTURE_IMAGE);
				}
				else if (which == 1)
				{
					// The picker returns a content Uri, and SELECT_IMAGE copies it into photoFile
					// before cropping.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, ConstantClass.SELECT_IMAGE);
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		// A tap outside the dialog dismisses it without starting anything.
		alertDialog.setCanceledOnTouchOutside(true);
		// 显示对话框
		alertDialog.show();
	}

	/**
	 * 创建打算保存照片的文件
	 */
	private boolean createPhotoFile(String dir, String fileName)
	{
		// Returns true when the file exists or was just created. It returns false when external
		// storage is not mounted, when creating the directory throws SecurityException, or when
		// createNewFile fails.
		boolean res = false;

		String storageState = Environment.getExternalStorageState();
		// When storage is not mounted, photoFile and photoFileDir are left as they were.
		if (storageState.equals(Environment.MEDIA_MOUNTED))
		{
			File path = new File(dir);
			if (!path.exists())
			{
				try
				{
					// Only dir is created here. The file itself is always placed under
					// ConstantClass.IMAGE_BASE_PATH, whatever dir is.
					path.mkdirs();// 创建文件夹
				} catch (SecurityException e)
				{
					return res;
				}
			}

			// Both fields are set before the file exists, so they name the file even when creation
			// then fails.
			photoFileDir = fileName;
			photoFile = new File(ConstantClass.IMAGE_BASE_PATH, fileName);
			try
			{
				if (!photoFile.exists())
				{
					res = photoFile.createNewFile();
				} else
				{
					res = true;
				}
			} catch (IOException e)
			{
			}
		}
		// The result is false after an IOException, but the fields stay set.
		return res;
	}

	/**
	 * 删除照片
	 */
	private void deletePhotoFile()
	{
		// Safe to call repeatedly. A second call finds photoFile null and only clears the name.
		if (photoFile != null)
		{
			photoFile.delete();
			photoFile = null;
		}
		// Cleared even when there was no file, so the next crop or filter path starts from "".
		photoFileDir = "";
	}
	
	
	/**
	 * An inner, non-static class, so rows read the activity's imageDownLoader and smileyParser
	 * directly. The viewHolder field always holds the holder of the row being bound, and every
	 * helper writes through it, so the helpers may only run inside getView.
	 */
	class TimelineAdapter extends BaseAdapter
	{
		/**
		 * 环境变量
		 */
		private Context context;

		/**
		 * 数据源
		 */
		private ArrayList<HashMap<String, Object>> list;

		/**
		 * 缓冲类
		 */
		private ViewHolder viewHolder;

		private LayoutInflater inflater;

		/**
		 * 每个Item的布局id
		 */
		private int layoutId;

		/**
		 * 构造函数
		 */
		public TimelineAdapter(Context context, ArrayList<HashMap<String, Object>> data, int layoutId)
		{
			this.context = context;

			// Kept by reference, not copied. The loaders change this same list on the UI thread,
			// and getCount reflects that.
			this.list = data;

			this.inflater = LayoutInflater.from(context);

			this.layoutId = layoutId;
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int postion)
		{
			return list != null ? list.get(postion) : null;
		}

		@Override
		public long getItemId(int postion)
		{
			// The id is just the position. Nothing here gives rows a stable identity.
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row builds its holder once and stores it as the tag. A recycled row gets its
			// holder back from the tag.
			if (convertView == null)
			{
				// Replaces the shared field. The show helpers below depend on it pointing at this
				// row's holder.
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(layoutId, null);
				
				viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);				
				viewHolder.photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView); 
				viewHolder.shadowImageView = (ImageView) convertView.findViewById(R.id.shadowImageView);
				viewHolder.photoMaskImageView = (ImageView) convertView.findViewById(R.id.photoMaskImageView);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				viewHolder.locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
				viewHolder.timeIcon = (ImageView) convertView.findViewById(R.id.timeIconImageView);
				// Uses the same view id as commentIconImageView below, so both holder fields point
				// at the same ImageView.
				viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.commentIconImageView);
				viewHolder.rewardTextView = (TextView)convertView.findViewById(R.id.rewardTextView);
				viewHolder.hotImageView = (ImageView)convertView.findViewById(R.id.hotImageView);
				viewHolder.specificRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.specificRelativeLayout);
				viewHolder.locationIconImageView = (ImageView)convertView.findViewById(R.id.locationIconImageView);
				viewHolder.commentIconImageView = (ImageView)convertView.findViewById(R.id.commentIconImageView);
				
				// Content is capped at three lines with a trailing ellipsis. Set once per inflated
				// row, so recycled rows keep it.
				viewHolder.contentTextView.setMaxLines(3);
				viewHolder.contentTextView.setEllipsize(TruncateAt.END);

				//保存缓冲类
				convertView.setTag(viewHolder);
			}
			else
			{
				// The holder from the tag belongs to whatever row this view showed before, and
				// every view is overwritten below.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every item needs an Integer "type", which getNodesFromJson always adds.
			int type = (Integer) list.get(position).get("type");

			switch (type)
			{
				case 0: //一封情书
					flirtShow(position);
					break;
				case 1: //一条树洞
					tweetShowAndFeeling(position);
					break;
				case 2: //一个问题
					askShow(position);
					break;
				case 3: //一个告示
					helpShow(position);
					break;
				// An unknown type rebinds nothing, so a recycled row keeps the previous item's
				// content.
				default:
					break;
			}

			return convertView;
		}

		/**
		 * Binds a flirt row. There is no downloaded avatar, so sex picks a local drawable, and the
		 * place comes from sent_location.
		 */
		private void flirtShow(int position)
		{
			//处理热门图标
			int is_cross = (Integer) list.get(position).get("is_cross");
			dealWithHotImage(is_cross);			
			
			int sex = (Integer) list.get(position).get("sex");
			
			// Only 0 picks the first drawable. Any other value, including 2, picks the second.
			if (sex == 0) //男生
			{
				viewHolder.avatarImageView.setImageResource(R.drawable.mr_image);
			}
			else //女生
			{
				viewHolder.avatarImageView.setImageResource(R.drawable.miss_image);
			}
			
			String timeString = (String)list.get(position).get("time");
			viewHolder.timeTextView.setText(timeString);
			
			String locString = (String)list.get(position).get("sent_location");
			viewHolder.locationTextView.setText(locString);	
			
			String contentString = (String)list.get(position).get("content");			
			setContentTextWithoutPhoto(viewHolder.contentTextView, contentString);

			viewHolder.rewardTextView.setVisibility(View.GONE);
			
			int commentNum = (Integer)list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(commentNum + "");
			
			viewHolder.nameTextView.setText("一封情书");
			// Sets the shadow view's background. Other row types change the shadow's image through
			// shadowImageShow instead.
			viewHolder.shadowImageView.setBackgroundResource(R.drawable.shadow_avatar_flirt);
			
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.photoImageView.setVisibility(View.GONE);
			viewHolder.specificRelativeLayout.setBackgroundResource(R.drawable.flirt_image_back);
			
			viewHolder.timeIcon.setImageResource(R.drawable.love_image);
			viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
			
			// Rebuilds the rules for the location and comment views, because this recycled row may
			// still hold the photo-based rules from locateWhenTweet.
			locateWhenFlirtFeelingAsk();
		}

		/**
		 * Binds types 1 with and without a photo. photo_crop_url picks the text style, the photo
		 * visibility and the layout rules.
		 */
		private void tweetShowAndFeeling(int position)
		{
			//处理热门图标
			int is_cross = (Integer) list.get(position).get("is_cross");
			dealWithHotImage(is_cross);
			
			//设置头像
			String avatar_url = (String)list.get(position).get("avatar_url");
			
			// The memory cache is checked first. On a hit no download is queued.
			Bitmap bitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (bitmap != null)
			{
				viewHolder.avatarImageView.setImageBitmap(bitmap);
				
				if (imageDownLoader != null)
				{
					imageDownLoader.shadowImageShow(bitmap, viewHolder.shadowImageView);
				}				
			}
			else
			{
				// Cleared first, so a recycled row doesn't show the previous user's avatar while
				// this one loads.
				viewHolder.avatarImageView.setImageBitmap(null);

				if (imageDownLoader != null)
				{
					// The loader gets the view and the URL before loading, then clears the shadow
					// and starts the avatar load.
					imageDownLoader.addNewMission(viewHolder.avatarImageView, avatar_url);
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView); 			
					imageDownLoader.loadAvatar(avatar_url, viewHolder.avatarImageView, viewHolder.shadowImageView);
				}
			}

			//设名字
			String name = (String)list.get(position).get("user_name");
			viewHolder.nameTextView.setText(name);
			
			//设置时间字符串
			String timeString = (String)list.get(position).get("time");
			viewHolder.timeTextView.setText(timeString);	
			
			String contentString = (String)list.get(position).get("content");
			
			String photoUrl = (String)list.get(position).get("photo_crop_url");
			// With a photo the text is white and smaller (15sp) to sit over the photo. Without one
			// it is black and 17sp.
			if (!TextUtils.isEmpty(photoUrl))
			{
				//设置内容文本
				setContentTextWithPhoto(viewHolder.contentTextView, contentString);
			}
			else
			{
				//设置内容文本
				setContentTextWithoutPhoto(viewHolder.contentTextView, contentString);
			}
			
			//隐藏报酬
			viewHolder.rewardTextView.setVisibility(View.GONE);
			
			//设置地点
			String locString = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(locString);
			
			//设置评论数量
			int commentNum = (Integer)list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(commentNum + "");
			
			//设置照片
			String photo_crop_url = (String)list.get(position).get("photo_crop_url");

			// The same check as above. Both read photo_crop_url, which parseTweet stores as null
			// when photo_url is empty.
			if (!TextUtils.isEmpty(photo_crop_url))
			{
				//状态照片
				photoInTweet();

				Bitmap photoBitmap = ConstantClass.getBitmapFromMemCache(photo_crop_url);
				if (photoBitmap != null)
				{
					viewHolder.photoImageView.setImageBitmap(photoBitmap);
				}
				else
				{
					viewHolder.photoImageView.setImageBitmap(null);
					
					if (imageDownLoader != null)
					{
						imageDownLoader.addNewMission(viewHolder.photoImageView, photo_crop_url);	
						imageDownLoader.loadImage(photo_crop_url, viewHolder.photoImageView);
					}						
				}
				
				viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
				viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
				
				// Anchors the location and comment views to the bottom of the photo mask, so they
				// sit over the photo.
				locateWhenTweet();
			}
			else
			{
				//其他情况，包括树洞
				photoInOthers();

				viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
				viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
				
				locateWhenFlirtFeelingAsk();
			}			
		}

		/**
		 * Binds a question row: downloaded avatar, no photo, no reward.
		 */
		private void askShow(int position)
		{
			//处理热门图标
			int is_cross = (Integer) list.get(position).get("is_cross");
			dealWithHotImage(is_cross);
			
			//设置头像
			String avatar_url = (String)list.get(position).get("avatar_url");
			
			Bitmap bitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (bitmap != null)
			{
				viewHolder.avatarImageView.setImageBitmap(bitmap);				
				
				if (imageDownLoader != null)
				{
					imageDownLoader.shadowImageShow(bitmap, viewHolder.shadowImageView);
				}
			}
			else
			{
				// On a cache miss the loader gets the view and URL before the image is cleared,
				// which is the reverse of the order in tweetShowAndFeeling.
				if (imageDownLoader != null)
				{
					imageDownLoader.addNewMission(viewHolder.avatarImageView, avatar_url);					
				}
				
				viewHolder.avatarImageView.setImageBitmap(null);

				if (imageDownLoader != null)
				{
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView);					
					imageDownLoader.loadAvatar(avatar_url, viewHolder.avatarImageView, viewHolder.shadowImageView);
				}
			}
			
			//设置名字
			String name = (String)list.get(position).get("user_name");
			viewHolder.nameTextView.setText(name);
			
			//设置时间字符串
			String timeString = (String)list.get(position).get("time");
			viewHolder.timeTextView.setText(timeString);	
			
			String contentString = (String)list.get(position).get("content");			
			setContentTextWithoutPhoto(viewHolder.contentTextView, contentString);
			
			//隐藏报酬
			viewHolder.rewardTextView.setVisibility(View.GONE);
			
			//设置地点
			String locString = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(locString);
			
			//设置评论数量
			int commentNum = (Integer)list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(commentNum + "");
			
			//无照片
			photoInOthers();
			
			viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
			viewHolder.commentIcon.setImageResource(R.drawable.comment_new_icon);
			
			locateWhenFlirtFeelingAsk();	
		}

		/**
		 * Binds a help row. The avatar loads through loadImage, not loadAvatar, the shadow gets a
		 * fixed background, and the reward line is shown.
		 */
		private void helpShow(int position)
		{
			//处理热门图标
			int is_cross = (Integer) list.get(position).get("is_cross");
			dealWithHotImage(is_cross);
			
			//设置头像
			String avatar_url = (String)list.get(position).get("avatar_url");

			// On a cache hit, unlike the other types, nothing calls shadowImageShow. The fixed
			// background set below stands in for it.
			Bitmap bitmap = ConstantClass.getBitmapFromMemCache(avatar_url);
			if (bitmap != null)
			{
				viewHolder.avatarImageView.setImageBitmap(bitmap);
			}
			else
			{
				if (imageDownLoader != null)
				{
					imageDownLoader.addNewMission(viewHolder.avatarImageView, avatar_url);					
				}
				
				viewHolder.avatarImageView.setImageBitmap(null);
				
				if (imageDownLoader != null)
				{
					imageDownLoader.shadowImageShow(null, viewHolder.shadowImageView);				
					// loadImage gets no shadow view, unlike loadAvatar in the other row types.
					imageDownLoader.loadImage(avatar_url, viewHolder.avatarImageView);					
				}
			}
			
			// Set after the avatar code, so it applies in both the cache-hit and the miss case.
			viewHolder.shadowImageView.setBackgroundResource(R.drawable.shadow_avatar_help);
			
			//设置名字
			String name = (String)list.get(position).get("user_name");
			viewHolder.nameTextView.setText(name);
			
			//设置时间字符串
			String timeString = (String)list.get(position).get("time");
			viewHolder.timeTextView.setText(timeString);		
			
			photoInHelp();
			
			String contentString = (String)list.get(position).get("content");			
			setContentTextWithoutPhoto(viewHolder.contentTextView, contentString);
			
			//设置报酬
			String reward = (String)list.get(position).get("reward");
			// Example: reward "X" gives the text "我愿意: X". The span below colours the four
			// characters "我愿意:", not the space or the reward.
			SpannableStringBuilder sb = new SpannableStringBuilder("我愿意: " + reward);
			// The span runs from index 0 to 4 (end exclusive) in the fixed ARGB colour. Changing
			// the prefix text means changing 4.
			sb.setSpan(new ForegroundColorSpan(0xffdc3826), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.rewardTextView.setVisibility(View.VISIBLE);
			// Smiley spans are added on top of the coloured span, at size 24.
			viewHolder.rewardTextView.setText(smileyParser.addSmileySpans(sb, 24));
			
			//设置地点
			String locString = (String)list.get(position).get("location");
			viewHolder.locationTextView.setText(locString);
			
			//设置评论数量
			int commentNum = (Integer)list.get(position).get("commentNum");
			viewHolder.commentTextView.setText(commentNum + "");
			
			viewHolder.timeIcon.setImageResource(R.drawable.clock_new_icon);
			viewHolder.commentIcon.setImageResource(R.drawable.ok_image_button);
			
			// The help layout hangs below the reward line instead of the content, because only
			// this type shows a reward.
			locateWhenHelp();
		}

		/**
		 * Puts the location icon and text at the left and the comment icon and count at the right,
		 * all below contentTextView. New LayoutParams objects replace the old ones, so
		 * ALIGN_BOTTOM rules left by locateWhenTweet on a recycled row are gone.
		 */
		private void locateWhenFlirtFeelingAsk()
		{
			//地点图标的位置
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			locationIconImageViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.contentTextView.getId());
			locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);

			viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
			
			//地点文本的位置
			RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationTextViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.contentTextView.getId());
			locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.locationIconImageView.getId());
			locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			// A 55dp right margin on the location text leaves room for the comment icon and count
			// on the same line.
			locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);
			locationTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);

			viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
			
			//评论数文本的位置
			RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			commentTextViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.contentTextView.getId());
			commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			commentTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);

			viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
			//评论图标的位置
			RelativeLayout.LayoutParams commentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentIconImageViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.contentTextView.getId());
			commentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, viewHolder.commentTextView.getId());
			commentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
			commentIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);

			viewHolder.commentIconImageView.setLayoutParams(commentIconImageViewLayoutParams);
		}
		
		/**
		 * The same arrangement as locateWhenFlirtFeelingAsk, anchored below rewardTextView. The
		 * comment icon's top margin is 10dp, not 15dp.
		 */
		private void locateWhenHelp()
		{
			//地点图标的位置
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// rewardTextView is only VISIBLE for help rows, which helpShow sets just before this
			// runs.
			locationIconImageViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.rewardTextView.getId());
			locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 15);

			viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
			
			//地点文本的位置
			RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationTextViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.rewardTextView.getId());
			locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.locationIconImageView.getId());
			locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);
			locationTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);

			viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
			
			
			//评论数文本的位置
			RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			commentTextViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.rewardTextView.getId());
			commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			commentTextViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 13);

			viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
			//评论图标的位置
			RelativeLayout.LayoutParams commentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentIconImageViewLayoutParams.addRule(RelativeLayout.BELOW, viewHolder.rewardTextView.getId());
			commentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, viewHolder.commentTextView.getId());
			commentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
			// 10dp here against 15dp in the content-anchored version, for the taller reward line
			// above.
			commentIconImageViewLayoutParams.topMargin = ConstantClass.dp2px(getApplicationContext(), 10);

			viewHolder.commentIconImageView.setLayoutParams(commentIconImageViewLayoutParams);
		}

		/**
		 * Aligns the location and comment views to the bottom of photoMaskImageView, so they
		 * overlay the bottom of the photo. No top margins are set.
		 */
		private void locateWhenTweet()
		{	
			//地点图标的位置
			RelativeLayout.LayoutParams locationIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Works only while the mask is visible, which photoInTweet ensures before this runs.
			locationIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.photoMaskImageView.getId());
			locationIconImageViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationIconImageViewLayoutParams.bottomMargin = ConstantClass.dp2px(getApplicationContext(), 2);

			viewHolder.locationIconImageView.setLayoutParams(locationIconImageViewLayoutParams);
			
			//地点文本的位置
			RelativeLayout.LayoutParams locationTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			locationTextViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.photoMaskImageView.getId());
			locationTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.locationIconImageView.getId());
			locationTextViewLayoutParams.leftMargin = ConstantClass.dp2px(getApplicationContext(), 8);
			locationTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 55);

			viewHolder.locationTextView.setLayoutParams(locationTextViewLayoutParams);
			
			//评论数文本的位置
			RelativeLayout.LayoutParams commentTextViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			commentTextViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.photoMaskImageView.getId());
			commentTextViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 8);

			viewHolder.commentTextView.setLayoutParams(commentTextViewLayoutParams);
			
			//评论图标的位置
			RelativeLayout.LayoutParams commentIconImageViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			commentIconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.photoMaskImageView.getId());
			commentIconImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, viewHolder.commentTextView.getId());
			commentIconImageViewLayoutParams.rightMargin = ConstantClass.dp2px(getApplicationContext(), 5);
			commentIconImageViewLayoutParams.bottomMargin = ConstantClass.dp2px(getApplicationContext(), 1);

			viewHolder.commentIconImageView.setLayoutParams(commentIconImageViewLayoutParams);			
		}

		//处理热门图标
		private void dealWithHotImage(int is_cross)
		{
			// Only 1 shows the hot marker. Any other value hides it, so a recycled row never keeps
			// a stale marker.
			if (is_cross == 1)			
			{
				viewHolder.hotImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.hotImageView.setVisibility(View.GONE);
			}
		}

		//其他情况
		private void photoInOthers()
		{
			// Hides both photo views and gives the content a white background, so recycled photo
			// rows lose their photo.
			viewHolder.photoImageView.setVisibility(View.GONE);
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.WHITE);
		}
		
		//在告示中
		private void photoInHelp()
		{
			// The same settings as photoInOthers, used only for help rows.
			viewHolder.photoImageView.setVisibility(View.GONE);
			viewHolder.photoMaskImageView.setVisibility(View.GONE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.WHITE);
		}
		
		//在状态中
		private void photoInTweet()
		{
			// The container turns transparent so the photo shows behind the white content text.
			viewHolder.photoImageView.setVisibility(View.VISIBLE);
			viewHolder.photoMaskImageView.setVisibility(View.VISIBLE);
			viewHolder.specificRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

			// Changes the existing params rather than making new ones, so the rules from the
			// layout file are kept. The cast requires both views to sit in a RelativeLayout.
			LayoutParams photoLayoutParams = (LayoutParams) viewHolder.photoImageView.getLayoutParams();
			LayoutParams maskLayoutParams = (LayoutParams) viewHolder.photoMaskImageView.getLayoutParams();

			// Both the photo and its mask are fixed at 160dp, so the mask always covers the photo
			// exactly.
			photoLayoutParams.height = ConstantClass.dp2px(getApplicationContext(), 160);
			maskLayoutParams.height = ConstantClass.dp2px(getApplicationContext(), 160);
			
			viewHolder.photoImageView.setLayoutParams(photoLayoutParams);
			viewHolder.photoMaskImageView.setLayoutParams(maskLayoutParams);
		}

		/**
		 * Style for text drawn over a photo: white, 15sp, 8dp side and 4dp top padding, no bottom
		 * padding.
		 */
		private void setContentTextWithPhoto(TextView textView, String content)
		{
			if (textView != null)
			{
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);				
				textView.setPadding(ConstantClass.dp2px(context, 8), ConstantClass.dp2px(context, 4), ConstantClass.dp2px(context, 8), 0);				
				textView.setText(smileyParser.addSmileySpans(content, 24));
			}
		}

		/**
		 * Style for text without a photo: black, 17sp, 16dp side and 8dp top padding. Every
		 * non-photo type uses it.
		 */
		private void setContentTextWithoutPhoto(TextView textView, String content)
		{
			if (textView != null)
			{
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				textView.setPadding(ConstantClass.dp2px(context, 16), ConstantClass.dp2px(context, 8), ConstantClass.dp2px(context, 16), 0);				
				textView.setText(smileyParser.addSmileySpans(content, 24));
			}
		}
	}

	
	/**
	 * Static, so it holds no reference to the activity; it only caches view lookups for one row.
	 */
	private static class ViewHolder
	{
		public ImageView avatarImageView; //头像图片
		
		public ImageView shadowImageView;//阴影		
		
		public ImageView photoImageView; //状态图片
		
		public ImageView photoMaskImageView; //状态图片遮罩
		
		public ImageView commentIcon; //评论图标
		
		public ImageView timeIcon; //时间图标
		
		public TextView nameTextView; //名称文本
		
		public TextView commentTextView; //评论文本
		
		public TextView timeTextView; //时间文本
		
		public TextView rewardTextView; //报酬文本
		
		public TextView contentTextView; //内容文本
		
		public TextView locationTextView; //地点文本
		
		public ImageView hotImageView; //热度
		
		public RelativeLayout specificRelativeLayout; //包裹内容布局
		
		public ImageView locationIconImageView; //地点图标
		
		public ImageView commentIconImageView; //评论图标
	}
	
	/**
	 * Brings a detail screen's comment count back into the list. Both the visible TextView and the
	 * backing map are updated, so a later rebind of the row shows the same number.
	 */
	@SuppressWarnings("unchecked")
	private void refreshCommentNum(Intent data)
	{
		if (data != null && commentTextViewBackUp != null)
		{
			// -1 marks a missing "commentNum" extra, and then nothing changes.
			int commentNum = data.getIntExtra("commentNum", -1);
			
			// Example: the detail screen returns 5. The saved view shows "5", and the map at the
			// saved position gets commentNum 5.
			if (commentNum != -1 && contentListView.getAdapter() != null)
			{
				// Writes to the view captured at click time, without calling notifyDataSetChanged.
				commentTextViewBackUp.setText(commentNum + "");
				((HashMap<String, Object>)contentListView.getAdapter().getItem(position)).put("commentNum", commentNum);
			}
		}
	}
}
