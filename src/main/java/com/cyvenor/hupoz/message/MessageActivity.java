/*
 * Shows four list pages in a swipeable pager and keeps a radio group in step with the current
 * page. Each page is filled from a server response. A page loads only when it is first shown:
 * onPageSelected calls initListView while that page's NeedInit flag is true. The page's
 * OnListListener then makes the request in onInitInBackground, onRefreshInBackground or
 * onMoreInBackground and returns a BaseAdapter, and postInit clears the flag. Parse methods turn
 * each JSON array into a list of string-keyed maps that the inner adapters render. Tapping a row
 * in the third or fourth list starts GetSingleEntity, which fetches one timeline entry and opens
 * the matching detail activity through the prepareParamFor methods.
 */
package com.cyvenor.hupoz.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.SmileyParser;
import com.cyvenor.hupoz.timeline.AskActivity;
import com.cyvenor.hupoz.timeline.FeelingActivity;
import com.cyvenor.hupoz.timeline.FlirtActivity;
import com.cyvenor.hupoz.timeline.HelpActivity;
import com.cyvenor.hupoz.timeline.TweetActivity;
import com.umeng.analytics.MobclickAgent;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.MySimpleAdapter;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class MessageActivity extends Activity
{
	/**
	 * Created in initParams and closed in onDestroy. CommentAdapter and MessageAdapter use it to
	 * lazy-load avatar URLs into row image views.
	 */
	private ImageDownLoader imageDownLoader;
	private ImageButton homeImageButton;
	private RadioGroup messageRadioGroup;
	public RadioButton messageRadioButton, aMessageRadioButton, commentRadioButton, aCommentRadioButton;
	private ViewPager contentViewPager;
	private PagerAdapter myPagerAdapter;
	/**
	 * Holds the four list views in pager order. MyPagerAdapter takes its page count and page views
	 * from this list, so positions 0 to 3 here must match the four radio buttons and the cases in
	 * onPageSelected.
	 */
	private ArrayList<View> views;
	public MyRefreshableListView messageListView, aMessageListView, commentListView, aCommentListView;
	public ProgressBar progressBar;
	/**
	 * Each flag starts true in initParams and is cleared by its list's postInit. Until then,
	 * onPageSelected reloads the page from the server each time it is selected.
	 */
	public boolean messageListNeedInit, aMessageListNeedInit, commentListNeedInit, aCommentListNeedInit;
	/**
	 * The single SmileyParser instance, shared by the three inner adapters and the MySimpleAdapter
	 * built for the second page.
	 */
	public SmileyParser smileyParser;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// initViews can run before setContentView because it only inflates the pager pages and
		// looks nothing up in the activity layout. resourseMap must come after setContentView,
		// because its findViewById calls need that layout.
		initParams();
		initViews();

		setContentView(R.layout.message_page);
		resourseMap();

		// The adapter reads views, which initViews has already filled, so all four pages exist
		// before the pager asks for them.
		myPagerAdapter = new MyPagerAdapter();
		contentViewPager.setAdapter(myPagerAdapter);

		// The first page is loaded here directly, because the page change listener is not called
		// for the page the pager shows when it first appears.
		messageListView.initListView(progressBar);

		// Runs last so the listeners are already attached. Checking a radio button here moves the
		// pager through the group listener, and the resulting page change then loads that page.
		parseIntent();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The static reference points at this activity only while it is in the foreground; onPause
		// sets it back to null.
		StaticClass.currentActivity = this;
		// Matched by the MobclickAgent.onPause call in onPause, so every resume here has a closing
		// pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		StaticClass.currentActivity = null;
		MobclickAgent.onPause(this);
	}

	/**
	 * Chooses the starting tab from the "id" extra. A missing extra, or a value other than the
	 * three ConstantClass notification ids, leaves the first tab showing. No value selects the
	 * second tab.
	 */
	private void parseIntent()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// the "id" extra selects which tab is shown first
			int id = intent.getIntExtra("id", -1);
			if (id != -1)
			{
				if (id == ConstantClass.NOTIFICATION_MESSAGE_REPLY)
				{
					messageRadioButton.setChecked(true);
				}
				else if (id == ConstantClass.NOTIFICATION_DATA_REPLY)
				{
					commentRadioButton.setChecked(true);
				}
				else if (id == ConstantClass.NOTIFICATION_FLIRT_REPLY)
				{
					aCommentRadioButton.setChecked(true);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (imageDownLoader != null)
		{
			imageDownLoader.closeImageDownLoader();
		}
	}

	@Override
	public void finish()
	{
		super.finish();

		// Because finish is overridden, every close that goes through finish, including the home
		// button, plays this same exit transition.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}

	private void initParams()
	{
		// The second argument is passed to ImageDownLoader unchanged. The loader lives until
		// onDestroy.
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
		views = new ArrayList<View>();
		messageListNeedInit = aMessageListNeedInit = commentListNeedInit = aCommentListNeedInit = true;
		// init must run before getInstance. All later smiley rendering uses the instance taken
		// here.
		SmileyParser.init(this);
		smileyParser = SmileyParser.getInstance();
	}

	/**
	 * Inflates the same layout four times so each page is its own MyRefreshableListView, with its
	 * own lists, more and newItemNum. The null parent leaves the pages detached until
	 * MyPagerAdapter adds them to the pager.
	 */
	private void initViews()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());

		// The cast requires the root of message_viewpager_content to be a MyRefreshableListView.
		messageListView = (MyRefreshableListView) layoutInflater.inflate(R.layout.message_viewpager_content, null);
		aMessageListView = (MyRefreshableListView) layoutInflater.inflate(R.layout.message_viewpager_content, null);
		commentListView = (MyRefreshableListView) layoutInflater.inflate(R.layout.message_viewpager_content, null);
		aCommentListView = (MyRefreshableListView) layoutInflater.inflate(R.layout.message_viewpager_content, null);

		views.add(messageListView);
		views.add(aMessageListView);
		views.add(commentListView);
		views.add(aCommentListView);
	}

	private void resourseMap()
	{
		// Looks up the activity views, then attaches the click, radio, page and list listeners.
		// The four list listeners hold all the network and parsing work for their pages.
		homeImageButton = (ImageButton) findViewById(R.id.homeImageButton);
		messageRadioGroup = (RadioGroup) findViewById(R.id.messageRadioGroup);
		messageRadioButton = (RadioButton) findViewById(R.id.messageRadioButton);
		aMessageRadioButton = (RadioButton) findViewById(R.id.aMessageRadioButton);
		commentRadioButton = (RadioButton) findViewById(R.id.commentRadioButton);
		aCommentRadioButton = (RadioButton) findViewById(R.id.aCommentRadioButton);
		contentViewPager = (ViewPager) findViewById(R.id.contentViewpager);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		homeImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Returns RESULT_OK to the caller before closing.
				setResult(RESULT_OK);
				finish();
			}
		});

		messageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// This listener and onPageSelected drive each other: checking a button moves the
				// pager, and the page change checks that button again. The loop ends because the
				// second call targets the button or page that is already current.
				RadioButton clickedRadioButton = (RadioButton) group.findViewById(checkedId);
				if (clickedRadioButton == messageRadioButton)
				{
					// The true argument makes the pager scroll to the page with animation.
					contentViewPager.setCurrentItem(0, true);
				}
				else if (clickedRadioButton == aMessageRadioButton)
				{
					contentViewPager.setCurrentItem(1, true);
				}
				else if (clickedRadioButton == commentRadioButton)
				{
					contentViewPager.setCurrentItem(2, true);
				}
				else if (clickedRadioButton == aCommentRadioButton)
				{
					contentViewPager.setCurrentItem(3, true);
				}
			}
		});

		contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
				// On a page's first selection, this loads the page and then checks its button, so
				// a swipe and a tap end in the same state. Example: swiping from page 0 to page 2
				// while commentListNeedInit is true calls
				// commentListView.initListView(progressBar) and checks commentRadioButton.
				switch (arg0)
				{
				case 0:
					if (messageListNeedInit)
					{
						messageListView.initListView(progressBar);
					}
					messageRadioButton.setChecked(true);
					break;
				case 1:
					if (aMessageListNeedInit)
					{
						aMessageListView.initListView(progressBar);
					}
					aMessageRadioButton.setChecked(true);
					break;
				case 2:
					if (commentListNeedInit)
					{
						commentListView.initListView(progressBar);
					}
					commentRadioButton.setChecked(true);
					break;
				case 3:
					if (aCommentListNeedInit)
					{
						aCommentListView.initListView(progressBar);
					}
					aCommentRadioButton.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		// The first page only supports a full load. The refresh and more callbacks return null
		// adapters, and pull-to-refresh reruns the init load instead (see the refresh listener
		// below).
		messageListView.setOnListListener(new MyRefreshableListView.OnListListener()
		{

			@Override
			public void postRefresh()
			{

			}

			@Override
			public void postMore()
			{

			}

			@Override
			public void postInit()
			{
				// Only the first two pages set refreshIsInit in postInit; the comment pages only
				// clear their NeedInit flag.
				messageListView.refreshIsInit = true;
				messageListNeedInit = false;
			}

			@Override
			public BaseAdapter onRefreshInBackground()
			{
				return null;
			}

			@Override
			public BaseAdapter onMoreInBackground()
			{
				return null;
			}

			@Override
			public BaseAdapter onInitInBackground()
			{
				// Sends the user's email and password and builds a MessageAdapter over the parsed
				// rows. It returns null if the response has no JSON object or parseMessage finds
				// no rows, and in that case lists is left unchanged.
				MessageAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				ResultFromServer resultFromServer = HttpManagerClass.getHttp(hashMap, "readmessagemain",
						"https://www.campus-app.example/mobile/msg");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				if (resultJsonObject != null)
				{
					ArrayList<HashMap<String, Object>> tempList = parseMessage(resultJsonObject);
					if (tempList != null)
					{
						// The parsed list is stored on the list view because MessageAdapter's
						// getCount and getItem read messageListView.lists.
						messageListView.lists = tempList;
						adapter = new MessageAdapter(getApplicationContext(), messageListView.lists,
								R.layout.message_mainpage_content_layout);
					}
				}
				return adapter;
			}
		});

		messageListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Refresh repeats the whole init request, passing null in place of the progress
				// bar, because this page's onRefreshInBackground produces nothing.
				messageListView.initListView(null);
			}
		});

		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) messageListView.getAdapter().getItem(arg2);
				if (hashMap != null)
				{
					Intent intent = new Intent(MessageActivity.this, MessageReplyActivity.class);
					intent.putExtra("uid", ((Integer) hashMap.get("uid")).intValue());
					intent.putExtra("avatar_url", (String) hashMap.get("avatar_url"));
					intent.putExtra("user_name", (String) hashMap.get("user_name"));
					startActivityForResult(intent, ConstantClass.MESSAGE_SINGLE_PAGE);
					// Applied right after starting the activity, so the new page slides in from
					// the right.
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
				}
			}
		});

		aMessageListView.setOnListListener(new MyRefreshableListView.OnListListener()
		{

			@Override
			public void postRefresh()
			{

			}

			@Override
			public void postMore()
			{

			}

			@Override
			public void postInit()
			{
				aMessageListView.refreshIsInit = true;
				aMessageListNeedInit = false;
			}

			@Override
			public BaseAdapter onRefreshInBackground()
			{
				return null;
			}

			@Override
			public BaseAdapter onMoreInBackground()
			{
				return null;
			}

			@Override
			public BaseAdapter onInitInBackground()
			{
				// Follows the same pattern as the first page, but sends a POST and uses a
				// MySimpleAdapter. That adapter binds each map's avatar_src, hint and content
				// entries to the avatar, hint and content views in that order. The last two
				// arguments are the shared smiley parser and 24.
				MySimpleAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(hashMap, "flirtsWithMsg",
						"https://www.campus-app.example/mobile/amsg");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				if (resultJsonObject != null)
				{
					ArrayList<HashMap<String, Object>> tempList = parseAmessage(resultJsonObject);
					if (tempList != null)
					{
						aMessageListView.lists = tempList;
						adapter = new MySimpleAdapter(MessageActivity.this, aMessageListView.lists,
								R.layout.amessage_mainpage_content_layout, new String[] { "avatar_src", "hint", "content" },
								new int[] { R.id.avatarImageView, R.id.hintTextView, R.id.contentTextView }, smileyParser,
								24);
					}
				}
				return adapter;
			}
		});

		aMessageListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// As on the first page, refresh reruns the init load without the progress bar.
				aMessageListView.initListView(null);
			}
		});

		aMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) aMessageListView.getAdapter().getItem(arg2);
				if (hashMap != null)
				{
					int userId = (Integer) hashMap.get("user_id");
					// A row whose user_id is the current user opens AMessageInOneFlirtActivity
					// with only the row id. Any other row opens
					// AMessageInOneFlirtWithOneUserActivity and also passes that user's id and
					// sex.
					if (userId == StaticClass.userInfo.idInServer)
					{
						Intent intent = new Intent(MessageActivity.this, AMessageInOneFlirtActivity.class);
						intent.putExtra("flirtId", (Integer) hashMap.get("id"));
						startActivityForResult(intent, ConstantClass.ANONYMOUS_MESSAGE_IN_ONE_FLIRT);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					}
					else
					{
						Intent intent = new Intent(MessageActivity.this, AMessageInOneFlirtWithOneUserActivity.class);
						intent.putExtra("withUserId", (Integer) hashMap.get("user_id"));
						intent.putExtra("flirtId", (Integer) hashMap.get("id"));
						intent.putExtra("sex", (Integer) hashMap.get("sex"));
						startActivityForResult(intent, ConstantClass.ANONYMOUS_MESSAGE_ON_ONE_FLIRT_WITH_ONE_USER);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					}
				}
			}
		});

		commentListView.setOnListListener(new MyRefreshableListView.OnListListener()
		{

			@Override
			public void postRefresh()
			{

			}

			@Override
			public void postMore()
			{

			}

			@Override
			public void postInit()
			{
				// Unlike the first two pages, postInit here only clears the flag.
				commentListNeedInit = false;
			}

			@Override
			public BaseAdapter onRefreshInBackground()
			{
				CommentAdapter adapter = null;
				// The id of the first row serves as the cursor for newer items. An empty list, a
				// null list, or a first row without "id" sends 0.
				int newestId = 0;
				if (commentListView.lists != null && !commentListView.lists.isEmpty())
				{
					if (commentListView.lists.get(0).containsKey("id"))
					{
						newestId = (Integer) commentListView.lists.get(0).get("id");
					}
				}
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				hashMap.put("id", newestId);
				// All three comment requests send the same count of 40.
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "commentUserRefresh",
						"https://www.campus-app.example/mobile/commentUser/refresh");
				if (jsonResult != null)
				{
					// This is read before the state check and is -1 when the response has no
					// "more" field. The runnable below treats -1 like any other nonzero value.
					final int moreThanRequest = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					// getStateFromJson returns -1 when "state" is absent, so only an explicit 0
					// goes to the else branch and sets newItemNum to 0.
					if (state != 0)
					{
						final ArrayList<HashMap<String, Object>> newlist = parseComment(jsonResult);
						if (newlist != null && commentListView.lists != null)
						{
							// newItemNum is the number of rows in this response. It is 0 on every
							// other path that got a JSON response, and left unchanged when there
							// was none.
							commentListView.newItemNum = newlist.size();
							// The list change is posted to the UI thread, and the adapter below is
							// built before the runnable runs. That is why the replace case gives
							// newlist to the adapter directly: at that moment lists still points
							// at the old list.
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									// prepend the new items, or replace the list when there are more than requested
									if (moreThanRequest == 0)
									{
										commentListView.lists.addAll(0, newlist);
									}
									else
									{
										commentListView.lists = newlist;
										commentListView.more = 1;
									}
								}
							});
							// Example: the first row has id 120 and the server returns 3 rows. If
							// more is 0, the three rows are prepended and the adapter wraps the
							// same lists object that gains them. If more is nonzero, lists becomes
							// those 3 rows and more is set to 1.
							adapter = new CommentAdapter(getApplicationContext(), moreThanRequest == 0 ? commentListView.lists : newlist,
									R.layout.comment_item_in_message_page);
						}
						else
						{
							commentListView.newItemNum = 0;
						}
					}
					else
					{
						commentListView.newItemNum = 0;
					}
				}
				// null when there was no JSON response, when state was 0, or when parseComment
				// found no rows or lists was null.
				return adapter;
			}

			@Override
			public BaseAdapter onMoreInBackground()
			{
				CommentAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				// Uses the last row's id as the cursor for older items. This requires lists to be
				// non-empty.
				hashMap.put("id", commentListView.lists.get(commentListView.lists.size() - 1).get("id"));
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "commentUserMore",
						"https://www.campus-app.example/mobile/commentUser/more");
				if (jsonResult != null)
				{
					// Unlike refresh, the server's "more" value is stored directly, so -1 is
					// stored when the field is absent.
					commentListView.more = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					if (state != 0)
					{
						final ArrayList<HashMap<String, Object>> newlist = parseComment(jsonResult);
						// Rows are appended on the UI thread. The adapter below wraps the same
						// lists object, so the appended rows show once the runnable has run.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if (newlist != null && commentListView.lists != null)
								{
									commentListView.lists.addAll(newlist);
								}
							}
						});
						adapter = new CommentAdapter(getApplicationContext(), commentListView.lists,
								R.layout.comment_item_in_message_page);
					}
				}

				return adapter;
			}

			@Override
			public BaseAdapter onInitInBackground()
			{
				// The first load sends no cursor. It stores "more" on the list view before the
				// state check, so the value is kept even when the state is 0 and no adapter is
				// built.
				CommentAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "commentUserMain",
						"https://www.campus-app.example/mobile/commentUser/main");
				if (jsonResult != null)
				{
					commentListView.more = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					if (state != 0)
					{
						ArrayList<HashMap<String, Object>> tempList = parseComment(jsonResult);
						if (tempList != null)
						{
							commentListView.lists = tempList;
							adapter = new CommentAdapter(getApplicationContext(), commentListView.lists,
									R.layout.comment_item_in_message_page);
						}
					}
				}
				return adapter;
			}
		});

		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) commentListView.getAdapter().getItem(arg2);
				if (hashMap != null)
				{
					// parseComment stores type and entity_id as ints. GetSingleEntity fetches that
					// entry and opens its detail page.
					int type = (Integer) hashMap.get("type");
					int id = (Integer) hashMap.get("entity_id");
					new GetSingleEntity(type, id).execute();
				}
			}
		});

		aCommentListView.setOnListListener(new MyRefreshableListView.OnListListener()
		{

			@Override
			public void postRefresh()
			{

			}

			@Override
			public void postMore()
			{

			}

			@Override
			public void postInit()
			{
				aCommentListNeedInit = false;
			}

			@Override
			public BaseAdapter onRefreshInBackground()
			{
				// Same refresh logic as the comment page, except the cursor goes in the "index"
				// field and rows are parsed by parseAComment.
				ACommentAdapter adapter = null;
				int newestId = 0;
				if (aCommentListView.lists != null && !aCommentListView.lists.isEmpty())
				{
					if (aCommentListView.lists.get(0).containsKey("id"))
					{
						newestId = (Integer) aCommentListView.lists.get(0).get("id");
					}
				}
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				hashMap.put("index", newestId);
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "acommentUserRefresh",
						"https://www.campus-app.example/mobile/acommentUser/refresh");
				if (jsonResult != null)
				{
					final int moreThanRequest = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					if (state != 0)
					{
						final ArrayList<HashMap<String, Object>> newlist = parseAComment(jsonResult);
						if (newlist != null && aCommentListView.lists != null)
						{
							aCommentListView.newItemNum = newlist.size();
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if (moreThanRequest == 0)
									{
										aCommentListView.lists.addAll(0, newlist);
									}
									else
									{
										aCommentListView.lists = newlist;
										aCommentListView.more = 1;
									}
								}
							});
							adapter = new ACommentAdapter(getApplicationContext(), moreThanRequest == 0 ? aCommentListView.lists : newlist,
									R.layout.acomment_item_in_message_page);
						}
						else
						{
							aCommentListView.newItemNum = 0;
						}
					}
					else
					{
						aCommentListView.newItemNum = 0;
					}
				}
				return adapter;
			}

			@Override
			public BaseAdapter onMoreInBackground()
			{
				ACommentAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				// The cursor is the last row's id and goes in the "index" field, as in refresh.
				// This requires a non-empty lists.
				hashMap.put("index", aCommentListView.lists.get(aCommentListView.lists.size() - 1).get("id"));
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "acommentUserMore",
						"https://www.campus-app.example/mobile/acommentUser/more");
				if (jsonResult != null)
				{
					aCommentListView.more = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					if (state != 0)
					{
						final ArrayList<HashMap<String, Object>> newlist = parseAComment(jsonResult);
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								if (newlist != null && aCommentListView.lists != null)
								{
									aCommentListView.lists.addAll(newlist);
								}
							}
						});
						adapter = new ACommentAdapter(getApplicationContext(), aCommentListView.lists,
								R.layout.acomment_item_in_message_page);
					}
				}

				return adapter;
			}

			@Override
			public BaseAdapter onInitInBackground()
			{
				// Same first-load logic as the comment page, against the acommentUser endpoints
				// and with parseAComment.
				ACommentAdapter adapter = null;
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("uid", StaticClass.userInfo.idInServer);
				hashMap.put("count", 40);
				JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "acommentUserMain",
						"https://www.campus-app.example/mobile/acommentUser/main");
				if (jsonResult != null)
				{
					aCommentListView.more = getMoreFromJson(jsonResult);
					int state = getStateFromJson(jsonResult);
					if (state != 0)
					{
						ArrayList<HashMap<String, Object>> tempList = parseAComment(jsonResult);
						if (tempList != null)
						{
							aCommentListView.lists = tempList;
							adapter = new ACommentAdapter(getApplicationContext(), aCommentListView.lists,
									R.layout.acomment_item_in_message_page);
						}
					}
				}
				return adapter;
			}
		});

		aCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) aCommentListView.getAdapter().getItem(arg2);
				if (hashMap != null)
				{
					// anonymous comments always belong to a flirt (type 0)
					int type = 0, id = (Integer) hashMap.get("flirt_id");
					new GetSingleEntity(type, id).execute();
				}
			}
		});
	}

	/**
	 * Reads the "messageMain" array. From each element it keeps only avatar_url (converted by
	 * Constants.getAvatarThumbUrl), user_name, time (a long formatted by Constants.getTimeString),
	 * content and uid. A null input, a missing array, or no kept elements all give null, so
	 * callers need only one null check.
	 */
	private ArrayList<HashMap<String, Object>> parseMessage(JSONObject jsonObject)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if (jsonObject == null)
		{
			listItem = null;
		}
		else
		{
			try
			{
				JSONArray jsonArray = jsonObject.getJSONArray("messageMain");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// A JSONException in one element, such as a non-numeric uid, drops only that
					// element: the throw skips the add below, and the loop continues with the next
					// index.
					try
					{
						JSONObject tempObject = jsonArray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = tempObject.keys();
						while (iterator.hasNext())
						{
							String keyString = iterator.next();
							if (keyString.equals("avatar_url"))
							{
								String stringParam = tempObject.getString(keyString);
								map.put(keyString, Constants.getAvatarThumbUrl(stringParam));
							}
							else if (keyString.equals("user_name"))
							{
								String fromUserName = tempObject.getString(keyString);
								map.put(keyString, fromUserName);
							}
							else if (keyString.equals("time"))
							{
								long time = tempObject.getLong(keyString);
								String sendTime = Constants.getTimeString(time);
								map.put(keyString, sendTime);
							}
							else if (keyString.equals("content"))
							{
								String content = tempObject.getString(keyString);
								map.put(keyString, content);
							}
							else if (keyString.equals("uid"))
							{
								int uid = tempObject.getInt(keyString);
								map.put(keyString, uid);
							}
						}
						// An element that has none of the wanted keys yields an empty map and is
						// not added.
						if (!map.isEmpty())
						{
							listItem.add(map);
						}
					}
					catch (JSONException e)
					{
					}
				}
				// An array that parsed to zero rows is reported as null, the same as a failure.
				if (listItem.size() == 0)
				{
					listItem = null;
				}
			}
			catch (JSONException e)
			{
				listItem = null;
			}
		}
		return listItem;
	}

	/**
	 * Reads the "flirts" array and keeps id, user_id, campus_id, device_id, time, sent_location,
	 * sex and content. It also derives a "hint" string from user_id and an "avatar_src" bitmap
	 * from sex. It returns null when nothing was kept or the array is missing, and logs only the
	 * missing-array case. Unlike the other list parsers, it does not test its argument for null.
	 */
	private ArrayList<HashMap<String, Object>> parseAmessage(JSONObject jsonObject)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray("flirts");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					JSONObject tempObject = jsonArray.getJSONObject(i);

					HashMap<String, Object> map = new HashMap<String, Object>();
					Iterator<String> iterator = tempObject.keys();
					while (iterator.hasNext())
					{
						String keyString = iterator.next();
						if (keyString.equals("id"))
						{
							int id = tempObject.getInt(keyString);
							map.put(keyString, id);
						}
						else if (keyString.equals("user_id"))
						{
							int user_id = tempObject.getInt(keyString);
							map.put(keyString, user_id);
							// Stores one of two fixed hint strings, chosen by whether the row's
							// user_id equals the current user's server id. MySimpleAdapter shows
							// it through the "hint" key.
							if (user_id == StaticClass.userInfo.idInServer)
							{
								map.put("hint", "你的情书收到的匿名私信");
							}
							else
							{
								map.put("hint", "与该情书发布者的匿名私信");
							}
						}
						else if (keyString.equals("campus_id"))
						{
							int campus_id = tempObject.getInt(keyString);
							map.put(keyString, campus_id);
						}
						else if (keyString.equals("device_id"))
						{
							String device = tempObject.getString(keyString);
							// device_id is stored with a fixed text prefix under its own key.
							map.put(keyString, "来自: " + device);
						}
						else if (keyString.equals("time"))
						{
							long time = tempObject.getLong(keyString);
							String sendTime = Constants.getTimeString(time);
							map.put(keyString, sendTime);
						}
						else if (keyString.equals("sent_location"))
						{
							String location = tempObject.getString(keyString);
							map.put(keyString, location);
						}
						else if (keyString.equals("sex"))
						{
							int sex = tempObject.getInt(keyString);
							map.put("sex", sex);
							// A sex of 0 selects mr_image and any other value selects miss_image.
							// The bitmap is decoded once per row and stored in the map, so the
							// adapter can bind it directly.
							if (sex == 0)
							{
								map.put("avatar_src", BitmapFactory.decodeResource(getResources(), R.drawable.mr_image));
							}
							else
							{
								map.put("avatar_src",
										BitmapFactory.decodeResource(getResources(), R.drawable.miss_image));
							}
						}
						else if (keyString.equals("content"))
						{
							String content = tempObject.getString(keyString);
							map.put(keyString, content);
						}

					}
					if (!map.isEmpty())
					{
						listItem.add(map);
					}
				}
				catch (JSONException e)
				{
				}
			}
			if (listItem.size() > 0)
			{
				return listItem;
			}
		}
		catch (JSONException e)
		{
			Log.v("脉动主页面", "无法解析JSON字符窜！");
		}
		return null;
	}

	/**
	 * Reads the "comments" array and keeps id, avatar_url (as a thumbnail URL), user_name, time
	 * (formatted), content, user_id, location, author_id, type and entity_id. CommentAdapter
	 * unboxes author_id, type and user_id from these maps, and the row click unboxes type and
	 * entity_id. Null input, a missing array, or no kept rows give null.
	 */
	private ArrayList<HashMap<String, Object>> parseComment(JSONObject jsonObject)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if (jsonObject == null)
		{
			listItem = null;
		}
		else
		{
			try
			{
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					try
					{
						JSONObject tempObject = jsonArray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = tempObject.keys();
						while (iterator.hasNext())
						{
							String keyString = iterator.next();
							if (keyString.equals("id"))
							{
								int id = tempObject.getInt(keyString);
								map.put(keyString, id);
							}
							else if (keyString.equals("avatar_url"))
							{
								String stringParam = tempObject.getString(keyString);
								map.put(keyString, Constants.getAvatarThumbUrl(stringParam));
							}
							else if (keyString.equals("user_name"))
							{
								String fromUserName = tempObject.getString(keyString);
								map.put(keyString, fromUserName);
							}
							else if (keyString.equals("time"))
							{
								long time = tempObject.getLong(keyString);
								String sendTime = Constants.getTimeString(time);
								map.put(keyString, sendTime);
							}
							else if (keyString.equals("content"))
							{
								String content = tempObject.getString(keyString);
								map.put(keyString, content);
							}
							else if (keyString.equals("user_id"))
							{
								int uid = tempObject.getInt(keyString);
								map.put(keyString, uid);
							}
							else if (keyString.equals("location"))
							{
								String location = tempObject.getString(keyString);
								map.put(keyString, location);
							}
							else if (keyString.equals("author_id"))
							{
								int author_id = tempObject.getInt(keyString);
								map.put(keyString, author_id);
							}
							else if (keyString.equals("type"))
							{
								int type = tempObject.getInt(keyString);
								map.put(keyString, type);
							}
							else if (keyString.equals("entity_id"))
							{
								int entity_id = tempObject.getInt(keyString);
								map.put(keyString, entity_id);
							}
						}
						if (!map.isEmpty())
						{
							listItem.add(map);
						}
					}
					catch (JSONException e)
					{
					}
				}
				if (listItem.size() == 0)
				{
					listItem = null;
				}
			}
			catch (JSONException e)
			{
				listItem = null;
			}
		}
		return listItem;
	}

	/**
	 * Reads the same "comments" key as parseComment but keeps a different set of fields: id, sex,
	 * flirt_id, random_name, formatted time, content and fcontent. ACommentAdapter reads all of
	 * them except id. The null cases match parseComment.
	 */
	private ArrayList<HashMap<String, Object>> parseAComment(JSONObject jsonObject)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if (jsonObject == null)
		{
			listItem = null;
		}
		else
		{
			try
			{
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					try
					{
						JSONObject tempObject = jsonArray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						Iterator<String> iterator = tempObject.keys();
						while (iterator.hasNext())
						{
							String keyString = iterator.next();
							if (keyString.equals("id"))
							{
								int id = tempObject.getInt(keyString);
								map.put(keyString, id);
							}
							else if (keyString.equals("sex"))
							{
								int sex = tempObject.getInt(keyString);
								map.put(keyString, sex);
							}
							else if (keyString.equals("flirt_id"))
							{
								int flirt_id = tempObject.getInt(keyString);
								map.put(keyString, flirt_id);
							}
							else if (keyString.equals("random_name"))
							{
								String fromUserName = tempObject.getString(keyString);
								map.put(keyString, fromUserName);
							}
							else if (keyString.equals("time"))
							{
								long time = tempObject.getLong(keyString);
								String sendTime = Constants.getTimeString(time);
								map.put(keyString, sendTime);
							}
							else if (keyString.equals("content"))
							{
								String content = tempObject.getString(keyString);
								map.put(keyString, content);
							}
							else if (keyString.equals("fcontent"))
							{
								String content = tempObject.getString(keyString);
								map.put(keyString, content);
							}
						}
						if (!map.isEmpty())
						{
							listItem.add(map);
						}
					}
					catch (JSONException e)
					{
					}
				}
				if (listItem.size() == 0)
				{
					listItem = null;
				}
			}
			catch (JSONException e)
			{
				listItem = null;
			}
		}
		return listItem;
	}

	/**
	 * Returns -1 when "state" is missing or is not an int. Every caller treats any nonzero value,
	 * including -1, as success.
	 */
	private int getStateFromJson(JSONObject inputJsonObject)
	{
		int state = -1;
		try
		{
			state = inputJsonObject.getInt("state");
		}
		catch (JSONException e)
		{
		}
		return state;
	}

	/**
	 * Returns -1 when "more" is missing or is not an int. In the refresh paths, -1 counts as
	 * nonzero and so takes the replace branch.
	 */
	private int getMoreFromJson(JSONObject inputJsonObject)
	{
		int more = -1;
		try
		{
			more = inputJsonObject.getInt("more");
		}
		catch (JSONException e)
		{
		}
		return more;
	}

	/**
	 * Takes only the first element of the "nodes" array, reads its type, and hands it to the
	 * matching parser. Types 0 to 3 map to parseFlirt, parseTweet, parseAsk and parseHelp. An
	 * empty array makes getJSONObject(0) throw, and the result is null.
	 */
	private HashMap<String, Object> getSingleEntityFromJson(JSONObject inputJsonObject)
	{
		HashMap<String, Object> node = null;
		try
		{
			node = new HashMap<String, Object>();
			JSONArray jsonArray = inputJsonObject.getJSONArray("nodes");
			JSONObject itemJsonObject = jsonArray.getJSONObject(0);
			int type = itemJsonObject.getInt("type");
			// 0 flirt, 1 tweet, 2 ask, 3 help
			switch (type)
			{
			case 0:
				node = parseFlirt(itemJsonObject);
				break;
			case 1:
				node = parseTweet(itemJsonObject);
				break;
			case 2:
				node = parseAsk(itemJsonObject);
				break;
			case 3:
				node = parseHelp(itemJsonObject);
				break;
			default:
				break;
			}
			// The type is put in after parsing, so every returned map carries it alongside the
			// parsed fields.
			if (node != null)
			{
				node.put("type", type);
			}
			// A size of at most 1 means nothing but the type was stored. Example: type 7 leaves
			// the empty map created before the switch; adding "type" makes its size 1, so the
			// result is null. A parser that returns null also ends here.
			if (node == null || node.size() <= 1)
			{
				node = null;
			}
		}
		catch (JSONException e)
		{
			node = null;
		}
		return node;
	}

	/**
	 * Keeps nid, id, user_id, campus_id, time and meet_time (both formatted), description,
	 * sent_location, meet_location, sex, content, is_anonymous and commentNum. Unlike the list
	 * parsers, a JSONException on any key discards the whole entry and returns null. A result with
	 * no kept keys is also null.
	 */
	private HashMap<String, Object> parseFlirt(JSONObject inputJsonObject)
	{
		HashMap<String, Object> node = null;
		try
		{
			node = new HashMap<String, Object>();
			Iterator<String> iterator = inputJsonObject.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				if (key.equals("nid"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("user_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("time"))
				{
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					node.put(key, stringParam);
				}
				else if (key.equals("meet_time"))
				{
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					node.put(key, stringParam);
				}
				else if (key.equals("description"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("sent_location"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("meet_location"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("sex"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("content"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("is_anonymous"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("commentNum"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
			}
			if (node.isEmpty())
			{
				node = null;
			}
		}
		catch (JSONException e)
		{
			node = null;
		}
		return node;
	}

	/**
	 * Keeps the tweet fields, including avatar_url converted to a thumbnail URL and time formatted
	 * as text. Whenever photo_url is present, it also adds photo_crop_url. Any JSONException, or
	 * no kept keys, gives null.
	 */
	private HashMap<String, Object> parseTweet(JSONObject inputJsonObject)
	{
		HashMap<String, Object> node = null;
		try
		{
			node = new HashMap<String, Object>();
			Iterator<String> iterator = inputJsonObject.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				if (key.equals("nid"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("user_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("location"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("user_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("avatar_url"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, Constants.getAvatarThumbUrl(stringParam));
				}
				else if (key.equals("campus_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("college_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("device"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("time"))
				{
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					node.put(key, stringParam);
				}
				else if (key.equals("content"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("photo_url"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
					if (!TextUtils.isEmpty(stringParam))
					{
						// the cropped thumbnail sits beside the photo with a "_crop.jpg" suffix
						int index = stringParam.lastIndexOf(".");
						// Only the last dot counts: "img/p.png" becomes "img/p_crop.jpg", and
						// "a.b.jpg" becomes "a.b_crop.jpg".
						String crop_url = stringParam.substring(0, index) + "_crop.jpg";
						node.put("photo_crop_url", crop_url);
					}
					else
					{
						// An empty photo_url still produces a photo_crop_url key, holding null.
						node.put("photo_crop_url", null);
					}
				}
				else if (key.equals("commentNum"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("title"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
			}
			if (node.isEmpty())
			{
				node = null;
			}
		}
		catch (JSONException e)
		{
			node = null;
		}
		return node;
	}

	/**
	 * Same approach as parseTweet for the fields of type 2 entries, without the photo handling.
	 * Any JSONException, or no kept keys, gives null.
	 */
	private HashMap<String, Object> parseAsk(JSONObject inputJsonObject)
	{
		HashMap<String, Object> node = null;
		try
		{
			node = new HashMap<String, Object>();
			Iterator<String> iterator = inputJsonObject.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				if (key.equals("nid"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("user_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("avatar_url"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, Constants.getAvatarThumbUrl(stringParam));
				}
				else if (key.equals("user_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("time"))
				{
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					node.put(key, stringParam);
				}
				else if (key.equals("location"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("content"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("commentNum"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("college_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
			}
			if (node.isEmpty())
			{
				node = null;
			}
		}
		catch (JSONException e)
		{
			node = null;
		}
		return node;
	}

	/**
	 * Same approach as parseAsk, plus a "reward" string. It is used for type 3 entries.
	 */
	private HashMap<String, Object> parseHelp(JSONObject inputJsonObject)
	{
		HashMap<String, Object> node = null;
		try
		{
			node = new HashMap<String, Object>();
			Iterator<String> iterator = inputJsonObject.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				if (key.equals("nid"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("user_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_id"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("time"))
				{
					long longParam = inputJsonObject.getLong(key);
					String stringParam = Constants.getTimeString(longParam);
					node.put(key, stringParam);
				}
				else if (key.equals("avatar_url"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, Constants.getAvatarThumbUrl(stringParam));
				}
				else if (key.equals("user_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("location"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("reward"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("content"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("commentNum"))
				{
					int intParam = inputJsonObject.getInt(key);
					node.put(key, intParam);
				}
				else if (key.equals("campus_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
				else if (key.equals("college_name"))
				{
					String stringParam = inputJsonObject.getString(key);
					node.put(key, stringParam);
				}
			}
			if (node.isEmpty())
			{
				node = null;
			}
		}
		catch (JSONException e)
		{
			node = null;
		}
		return node;
	}

	/**
	 * Copies the parsed fields into extras under the same key names. This is the only builder that
	 * passes photo_url, and GetSingleEntity uses it only when photo_url is non-empty.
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
	 * Used for type 1 entries that have no photo. It carries the same extras as the tweet builder
	 * except photo_url.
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
	 * Renames two fields on the way: user_id is sent as "authorId" and sent_location as
	 * "location". No user name or avatar is passed.
	 */
	private Intent prepareParamForFlirt(HashMap<String, Object> hashMap)
	{
		Intent intent = new Intent(getApplicationContext(), FlirtActivity.class);
		intent.putExtra("id", (Integer) hashMap.get("id"));
		intent.putExtra("authorId", (Integer) hashMap.get("user_id"));
		intent.putExtra("time", (String) hashMap.get("time"));
		intent.putExtra("location", (String) hashMap.get("sent_location"));
		intent.putExtra("commentNum", (Integer) hashMap.get("commentNum"));
		intent.putExtra("content", (String) hashMap.get("content"));
		intent.putExtra("sex", (Integer) hashMap.get("sex"));
		return intent;
	}

	/**
	 * The same set of extras as the feeling builder, aimed at AskActivity.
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
	 * The same set of extras as the ask builder plus "reward", aimed at HelpActivity.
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
	 * Each page object is the view itself: instantiateItem adds the list view at that index and
	 * returns it, and destroyItem removes the same view. So isViewFromObject only has to compare
	 * identity.
	 */
	class MyPagerAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

	}

	/**
	 * Holds a row's view references in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ACommentViewHolder
	{
		public ImageView avatarImageView;
		public TextView userNameTextView, timeTextView, contentTextView, flirtContentTextView;
	}

	private static class CommentViewHolder
	{
		public ImageView avatarImageView;
		public TextView userNameTextView, timeTextView, contentTextView, replyInfoTextView;
	}

	private static class MessageViewHolder
	{
		public ImageView avatarImageView, avatarMaskImageView;
		public TextView userNameTextView, timeTextView, contentTextView;
	}

	/**
	 * Renders rows from parseAComment maps. The avatar is a local drawable chosen by sex, and the
	 * content and fcontent texts go through the smiley parser.
	 */
	class ACommentAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private ACommentViewHolder aCommentViewHolder;
		private LayoutInflater inflater;
		private int layoutId;

		public ACommentAdapter(Context context, ArrayList<HashMap<String, Object>> data, int res)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			list = data;
			layoutId = res;
		}

		@Override
		public int getCount()
		{
			// Count and item lookups read aCommentListView.lists as it is at call time, not the
			// list given to the constructor.
			return aCommentListView.lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return aCommentListView.lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				aCommentViewHolder = new ACommentViewHolder();
				convertView = inflater.inflate(layoutId, null);

				aCommentViewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				aCommentViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
				aCommentViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				aCommentViewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				aCommentViewHolder.flirtContentTextView = (TextView) convertView.findViewById(R.id.flirtContentTextView);

				convertView.setTag(aCommentViewHolder);
			}
			else
			{
				aCommentViewHolder = (ACommentViewHolder) convertView.getTag();
			}

			// parseAComment stores sex as an int. The rule matches parseAmessage: 0 selects
			// mr_image and any other value selects miss_image.
			int sex = (Integer) list.get(position).get("sex");
			if (sex == 0)
			{
				aCommentViewHolder.avatarImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.mr_image));
			}
			else
			{
				aCommentViewHolder.avatarImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.miss_image));
			}

			aCommentViewHolder.userNameTextView.setText((String) list.get(position).get("random_name"));
			aCommentViewHolder.timeTextView.setText((String) list.get(position).get("time"));

			String contentString = (String) list.get(position).get("content");
			// The content text is passed to addSmileySpans with 24, and the fcontent text below
			// with 18.
			aCommentViewHolder.contentTextView.setText(smileyParser.addSmileySpans(contentString, 24));

			contentString = (String) list.get(position).get("fcontent");
			aCommentViewHolder.flirtContentTextView.setText(smileyParser.addSmileySpans(contentString, 18));

			return convertView;
		}

	}

	/**
	 * Renders rows from parseComment maps. Avatars load through imageDownLoader, and a reply-info
	 * label is chosen from author_id and type.
	 */
	class CommentAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private CommentViewHolder commentViewHolder;
		private LayoutInflater inflater;
		private int layoutId;

		public CommentAdapter(Context context, ArrayList<HashMap<String, Object>> data, int res)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			list = data;
			layoutId = res;
		}

		@Override
		public int getCount()
		{
			// Reads commentListView.lists at call time, like the other two adapters.
			return commentListView.lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return commentListView.lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				commentViewHolder = new CommentViewHolder();
				convertView = inflater.inflate(layoutId, null);

				commentViewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				commentViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
				commentViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				commentViewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				commentViewHolder.replyInfoTextView = (TextView) convertView.findViewById(R.id.replyInfoTextView);

				convertView.setTag(commentViewHolder);
			}
			else
			{
				commentViewHolder = (CommentViewHolder) convertView.getTag();
			}

			String avatarUrl = (String) list.get(position).get("avatar_url");
			imageDownLoader.lazyLoadImage(avatarUrl, commentViewHolder.avatarImageView);
			commentViewHolder.userNameTextView.setText((String) list.get(position).get("user_name"));
			commentViewHolder.timeTextView.setText((String) list.get(position).get("time"));

			String contentString = (String) list.get(position).get("content");
			commentViewHolder.contentTextView.setText(smileyParser.addSmileySpans(contentString, 24));

			int authorId = (Integer) list.get(position).get("author_id");
			int type = (Integer) list.get(position).get("type");
			String replyInfoString = "";
			// When the current user is the author, types 1 to 3 each get their own fixed label;
			// otherwise types 1 to 3 share a single label. Any other type, including 0, leaves the
			// label empty.
			if (authorId == StaticClass.userInfo.idInServer)
			{
				switch (type)
				{
				case 1:
					replyInfoString = "八卦的评论";
					break;
				case 2:
					replyInfoString = "问答的评论";
					break;
				case 3:
					replyInfoString = "求助的评论";
					break;
				default:
					break;
				}
			}
			else
			{
				switch (type)
				{
				case 1:
					replyInfoString = "回复的评论";
					break;
				case 2:
					replyInfoString = "回复的评论";
					break;
				case 3:
					replyInfoString = "回复的评论";
					break;
				default:
					break;
				}
			}
			commentViewHolder.replyInfoTextView.setText(replyInfoString);

			// The user id is captured per bind, so a recycled row's listener is replaced with the
			// id of the row it now shows. A tap on your own avatar shows a toast; any other id
			// opens that user's info through InfoViewTask.
			final int userId = (Integer) list.get(position).get("user_id");
			commentViewHolder.avatarImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (userId == StaticClass.userInfo.idInServer)
					{
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						new InfoViewTask(MessageActivity.this, userId, null, null).viewInfoOfOthers();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Loads one timeline entry by type and id, showing the progress bar for the duration. On
	 * success it opens that entry's detail activity; on failure it shows a toast. Each instance
	 * serves one row tap.
	 */
	class GetSingleEntity extends AsyncTask<Void, Void, HashMap<String, Object>>
	{
		private int type, id;

		public GetSingleEntity(int type, int id)
		{
			this.type = type;
			this.id = id;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params)
		{
			HashMap<String, Object> singleEntity = null;
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("email", StaticClass.userInfo.email);
			hashMap.put("password", StaticClass.userInfo.passWord);
			// The type and id come from the tapped row: type and entity_id for the comment page,
			// and 0 with flirt_id for the fourth page.
			hashMap.put("type", type);
			hashMap.put("id", id);
			JSONObject jsonResult = HttpManagerClass.jsonPostHttp(hashMap, "getEntity",
					"https://www.campus-app.example/mobile/timeline/entity");
			if (jsonResult != null)
			{
				int state = getStateFromJson(jsonResult);
				if (state != 0)
				{
					// A state of 0 or a failed parse leaves singleEntity null, which onPostExecute
					// reports with a toast.
					singleEntity = getSingleEntityFromJson(jsonResult);
				}
			}
			return singleEntity;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> singleEntity)
		{
			super.onPostExecute(singleEntity);

			// The progress bar is hidden on both outcomes, matching its display in onPreExecute.
			progressBar.setVisibility(View.GONE);
			if (singleEntity != null)
			{
				// Dispatches on the type given to the constructor, not on the "type" stored in the
				// returned map.
				switch (type)
				{
				case 0:
					startActivityForResult(prepareParamForFlirt(singleEntity), Constants.FLIRT_ACTIVITY);
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					break;
				case 1:
					// a tweet with a photo opens the tweet page, otherwise the feeling page
					String photoUrl = (String) singleEntity.get("photo_url");
					if (!TextUtils.isEmpty(photoUrl))
					{
						startActivityForResult(prepareParamForTweet(singleEntity), Constants.TWEET_ACTIVITY);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					}
					else
					{
						startActivityForResult(prepareParamForFeeling(singleEntity), Constants.FEELING_ACTIVITY);
						overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					}
					break;
				case 2:
					startActivityForResult(prepareParamForAsk(singleEntity), Constants.ASK_ACTIVITY);
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					break;
				case 3:
					startActivityForResult(prepareParamForHelp(singleEntity), Constants.HELP_ACTIVITY);
					overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
					break;
				default:
					break;
				}
			}
			else
			{
				// Any failure shows the same fixed toast: no response, state 0, or an entry that
				// could not be parsed.
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Renders rows from parseMessage maps. The avatar loads through imageDownLoader, the content
	 * goes through the smiley parser, and the avatar tap works as in CommentAdapter.
	 */
	class MessageAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private MessageViewHolder messageViewHolder;
		private LayoutInflater inflater;
		private int layoutId;

		public MessageAdapter(Context context, ArrayList<HashMap<String, Object>> data, int res)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			list = data;
			layoutId = res;
		}

		@Override
		public int getCount()
		{
			// Reads messageListView.lists at call time, like the other two adapters.
			return messageListView.lists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return messageListView.lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				messageViewHolder = new MessageViewHolder();
				convertView = inflater.inflate(layoutId, null);

				messageViewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				messageViewHolder.avatarMaskImageView = (ImageView) convertView.findViewById(R.id.avatarMaskImageView);
				messageViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
				messageViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				messageViewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

				convertView.setTag(messageViewHolder);
			}
			else
			{
				messageViewHolder = (MessageViewHolder) convertView.getTag();
			}

			String avatarUrl = (String) list.get(position).get("avatar_url");
			imageDownLoader.lazyLoadImage(avatarUrl, messageViewHolder.avatarImageView);
			messageViewHolder.userNameTextView.setText((String) list.get(position).get("user_name"));
			messageViewHolder.timeTextView.setText((String) list.get(position).get("time"));

			String contentString = (String) list.get(position).get("content");
			messageViewHolder.contentTextView.setText(smileyParser.addSmileySpans(contentString, 24));

			// Uses the uid that parseMessage stored as an int. It is captured per bind so a
			// recycled row reports its current user.
			final int userId = (Integer) list.get(position).get("uid");
			messageViewHolder.avatarImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (userId == StaticClass.userInfo.idInServer)
					{
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						new InfoViewTask(MessageActivity.this, userId, null, null).viewInfoOfOthers();
					}
				}
			});

			return convertView;
		}

	}

}
