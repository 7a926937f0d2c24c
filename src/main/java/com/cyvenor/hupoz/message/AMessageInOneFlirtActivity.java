/*
 * Shows the list of users who sent anonymous messages within one flirt and opens a conversation
 * with whichever user is tapped. onCreate reads the flirt id from the launching intent, then wires
 * the views and registers the list listener. The listener's onInitInBackground posts the flirt id
 * and the stored credentials to the server. It turns the "msgs" array into row maps through
 * parseAmessage and builds the adapter from those rows. Pull-to-refresh reruns the same initial
 * load, and a row tap forwards the row's uid and sex with the flirt id.
 */
package com.cyvenor.hupoz.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.SmileyParser;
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
import cyvenor.hupoz.MySimpleAdapter;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class AMessageInOneFlirtActivity extends Activity {
	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;
	public MyRefreshableListView contentListView;
	public ProgressBar progressBar;
	/**
	 * Comes from the "flirtId" intent extra, where -1 means it was absent; it is sent with every
	 * load request and forwarded on row taps.
	 */
	private int flirtId;
	private SmileyParser smileyParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules the close, so the setup below still runs even when the id is
		// missing.
		getDataFromIntent();
		setContentView(R.layout.simple_list_page);

		resourseMap();
		// The first load passes the progress bar, while the refresh listener calls this with null
		// instead.
		contentListView.initListView(progressBar);
	}

	private void resourseMap() {
		// The parser is initialised with this context before the singleton is fetched.
		SmileyParser.init(this);
		smileyParser = SmileyParser.getInstance();

		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		replyImageButton.setVisibility(View.GONE);

		titleNameTextView.setText("匿名私信 - 路人列表");

		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {

			@Override
			public void postRefresh() {

			}

			@Override
			public void postMore() {

			}

			@Override
			public void postInit() {
				contentListView.refreshIsInit = true;
			}

			@Override
			public BaseAdapter onRefreshInBackground() {
				return null;
			}

			@Override
			public BaseAdapter onMoreInBackground() {
				return null;
			}

			@Override
			public BaseAdapter onInitInBackground() {
				MySimpleAdapter tempAdapter = null;
				Map<String, Object> inputParameter = new HashMap<String, Object>();
				inputParameter.put("flirtId", flirtId);
				inputParameter.put("email", StaticClass.userInfo.email);
				inputParameter.put("password", StaticClass.userInfo.passWord);

				ResultFromServer result = HttpManagerClass.postHttp(inputParameter, "usersInFlirt", "https://www.messages-host.example/mobile/amsg");
				JSONObject resultJsonObject = result.resultJsonObject;
				if (resultJsonObject != null) {
					final ArrayList<HashMap<String, Object>> tempList = parseAmessage(resultJsonObject);
					if (tempList != null) {
						// lists is view state, so it is assigned on the UI thread, while the
						// adapter is built here and returned.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								contentListView.lists = tempList;
							}
						});

						// Keys bind to views in order: avatar_url (a Bitmap) to the avatar image,
						// the formatted time to the time text and content to the content text.
						tempAdapter = new MySimpleAdapter(getApplicationContext(), tempList, R.layout.a_message_in_one_flirt, new String[] { "avatar_url", "time", "content" }, new int[] { R.id.avatarImageView,
								R.id.timeTextView, R.id.contentTextView }, smileyParser, 24);
					}
				}

				return tempAdapter;
			}
		});

		contentListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				contentListView.initListView(null);
			}
		});

		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The item is a row map built by parseAmessage, so uid and sex are read from its
				// keys.
				HashMap<String, Object> clickHashMap = (HashMap<String, Object>) contentListView.getAdapter().getItem(arg2);
				if (clickHashMap == null) {
					return;
				}

				Intent intent = new Intent(AMessageInOneFlirtActivity.this, AMessageInOneFlirtWithOneUserActivity.class);
				intent.putExtra("withUserId", (Integer) clickHashMap.get("uid"));
				intent.putExtra("flirtId", flirtId);
				intent.putExtra("sex", (Integer) clickHashMap.get("sex"));
				// request code for the conversation with the selected user
				startActivityForResult(intent, ConstantClass.ANONYMOUS_MESSAGE_ON_ONE_FLIRT_WITH_ONE_USER);
				overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
			}
		});
	}

	private void getDataFromIntent() {
		Intent callingIntent = getIntent();

		if (callingIntent == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			flirtId = callingIntent.getIntExtra("flirtId", -1);
			if (flirtId == -1) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Because this is overridden, every close, including the back button and the early exits
		// in getDataFromIntent, plays the reverse slide animation.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}

	/**
	 * Returns one map per message object, or null when "msgs" is missing or no object yields a
	 * row, so the caller treats an empty result as no adapter.
	 */
	private ArrayList<HashMap<String, Object>> parseAmessage(JSONObject jsonObject) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("msgs");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObject = null;
				try {
					tempObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> touXiang = new HashMap<String, Object>();
					String keyString = "";
					int id = -1;
					String content = null;
					// Only the four known keys are copied and any others are ignored; for example
					// {"uid":7,"sex":1,"content":"hi"} gives uid 7, sex 1, the miss_image avatar
					// and content "hi".
					for (Iterator<?> tempIterator = tempObject.keys(); tempIterator.hasNext();) {
						keyString = (String) tempIterator.next();
						if (keyString.equals("uid")) {
							id = tempObject.getInt(keyString);
							touXiang.put(keyString, id);
						} else if (keyString.equals("content")) {
							content = tempObject.getString(keyString);
							touXiang.put(keyString, content);
						} else if (keyString.equals("time")) {
							long time = tempObject.getLong(keyString);
							// The raw long is replaced by its display string, so the row holds
							// text rather than the timestamp.
							String sendTime = Constants.getTimeString(time);
							touXiang.put(keyString, sendTime);
						} else if (keyString.equals("sex")) {
							int sex = tempObject.getInt(keyString);
							// Only a sex of 0 selects mr_image; any other value selects
							// miss_image.
							if (sex == 0) {
								touXiang.put("avatar_url", BitmapFactory.decodeResource(getResources(), R.drawable.mr_image));
							} else {
								touXiang.put("avatar_url", BitmapFactory.decodeResource(getResources(), R.drawable.miss_image));
							}
							touXiang.put("sex", sex);
						}
					}
					// Objects carrying none of the four keys are dropped.
					if (!touXiang.isEmpty()) {
						listItem.add(touXiang);
					}
				} catch (JSONException e) {
					// A malformed element, such as a non-integer uid, skips only that element, and
					// its partly filled map is discarded.
					continue;
				}
			}
			if (listItem.size() > 0) {
				return listItem;
			}
		} catch (JSONException e) {
			// Reached when "msgs" is missing or is not an array; the method then falls through and
			// returns null.
			Log.v("脉动主页面", "无法解析JSON字符窜！");
		}
		return null;
	}
}
