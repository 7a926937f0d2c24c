/*
 * Shows nearby users as a wall of avatars, four to a row, sorted by distance from the device's
 * stored position. On creation the activity binds its views, then asks the refreshable list to
 * initialise unless both stored coordinates are zero. The list's init callback posts the current
 * user's profile and position to the server, parses the returned users into maps, and wraps them
 * in WallAdapter, which groups them in fours. Pull-to-refresh runs the same init path again. A
 * guide overlay shows until the radar button is tapped, which saves a preference flag and opens
 * the radar page, and tapping an avatar opens that user's info unless it is the current user.
 */
package com.cyvenor.hupoz.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.umeng.analytics.MobclickAgent;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

/**
 * Holds the header buttons, the list and the overlay found in resourseMap, plus one image loader
 * that WallAdapter uses and onDestroy closes.
 */
public class AvatarWallActivity extends Activity {

	public ImageButton backImageButton;
	public ImageButton replyImageButton;

	public TextView titleNameTextView;

	public MyRefreshableListView contentListView;
	public ProgressBar progressBar;

	/**
	 * Full-screen guide overlay; showArGuidePage decides its visibility on creation, and it hides
	 * itself when tapped.
	 */
	public RelativeLayout arGuideRelativeLayout;

	/**
	 * Created in paramInit with the application context and 5 as its second argument;
	 * WallAdapter.getView uses it for every avatar.
	 */
	private ImageDownLoader imageDownLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paramInit runs before the layout is set and the list starts, so the loader exists before
		// any row is bound.
		paramInit();
		// The layout must be set before resourseMap, or its findViewById calls would return null.
		setContentView(R.layout.avatar_wall_page);
		// 获取控件
		resourseMap();
		// 定位失败时不加载列表
		if((StaticClass.longitude == 0) && (StaticClass.latitude == 0)){
			// Both coordinates being exactly zero counts as a failed location fix; the list is
			// marked as initialised with no adapter, so nothing is fetched from the server.
			Toast.makeText(getApplicationContext(), "手机定位失败", Toast.LENGTH_SHORT).show();
			contentListView.refreshIsInit = true;
			contentListView.setAdapter(null);
		}else{
			// initListView gets the progress bar here, while the refresh path passes null instead.
			contentListView.initListView(progressBar);
		}
		// Runs after resourseMap because it needs the overlay view.
		showArGuidePage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts this activity into shared static state each time it comes to the foreground; the
		// analytics calls here and in onPause form a pair.
		StaticClass.currentActivity = AvatarWallActivity.this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the image loader shared with WallAdapter once the activity is destroyed.
		if (imageDownLoader != null)
			imageDownLoader.closeImageDownLoader();
	}

	private void showArGuidePage() {
		// Reads the flag from the "hupoz_params" preferences. A missing key defaults to true, so
		// the guide shows on first launch and keeps showing until the radar button writes false.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"hupoz_params", Activity.MODE_PRIVATE);
		boolean isFirstToClickArButton = sharedPreferences.getBoolean(
				"isFirstToClickArButton", true);
		if (isFirstToClickArButton) {
			// 显示引导大图
			arGuideRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			arGuideRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void paramInit() {
		
		imageDownLoader = new ImageDownLoader(getApplicationContext(),5);

	}

	@Override
	public void finish() {
		// Every finish, including the header back button, plays this exit transition; the radar
		// button uses its own enter pair.
		super.finish();
		overridePendingTransition(R.anim.enter_fade_up,
				R.anim.exit_from_right_animation);
	}

	/**
	 * Binds views and installs all listeners, including the list callbacks that fetch and parse
	 * nearby users; it must run after setContentView.
	 */
	private void resourseMap() {
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		arGuideRelativeLayout = (RelativeLayout) findViewById(R.id.arGuideRelativeLayout);
		
		// Row clicks do nothing here; taps are handled per avatar in WallAdapter.onClick.
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
			
		});
		
		// Tapping the overlay only hides it for now; the saved flag is left alone, so the guide
		// shows again on the next creation.
		arGuideRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				arGuideRelativeLayout.setVisibility(View.GONE);
			}
		});
		titleNameTextView.setText("校园雷达");
		replyImageButton.setImageResource(R.drawable.radar_imagebutton_selector);
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		replyImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records that the radar button was used, so showArGuidePage hides the guide on
				// later creations. commit writes synchronously before the next activity is
				// started.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"hupoz_params", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstToClickArButton", false);
				editor.commit();
				Intent intent = new Intent(AvatarWallActivity.this,
						RadarPageActivity.class);
				// Opens the radar page for a result, using the request code from Constants, then
				// overrides the transition.
				startActivityForResult(intent,
						Constants.RADAR_THREE_DIMENTION_ACTIVITY);
				AvatarWallActivity.this.overridePendingTransition(
						R.anim.enter_from_right_animation, R.anim.exit_fade_below);
			}
		});

		// Only the init callbacks do work; the refresh and more callbacks return no adapter.
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			@Override
			public void postRefresh() {
				
			}

			@Override
			public void postMore() {

			}

			@Override
			public void postInit() {
				// This is the same flag that the location-failure branch of onCreate sets.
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
				// Sends the current user's stored profile fields and position. Returns an adapter
				// over the parsed users, or null when the server gives no JSON object or no user
				// parses.
				BaseAdapter adapter = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("id", StaticClass.userInfo.idInServer);
				params.put("user_name", StaticClass.userInfo.userName);
				params.put("avatar_url", StaticClass.userInfo.avatarUrl);

				params.put("sex", StaticClass.userInfo.sex);

				// The point uses x for latitude and y for longitude; parseNearByUserForAvatarWall
				// reads returned points in the same order when it computes distance.
				Map<String, Double> pointMap = new HashMap<String, Double>();
				pointMap.put("x", StaticClass.latitude);
				pointMap.put("y", StaticClass.longitude);
				JSONObject pointJsonObject = new JSONObject(pointMap);

				params.put("point", pointJsonObject);

				params.put("campus_name", StaticClass.userInfo.campusName);
				params.put("college_name", StaticClass.userInfo.collegeName);
				ResultFromServer resultFromServer = HttpManagerClass
						.postHttp(
								params,
								"nearby",
								"https://www.campus-radar.example/mobile/nearbyUsers");
				// When the result holds no JSON object, the existing lists stay untouched and null
				// is returned.
				JSONObject resultJsonObject = resultFromServer.resultJsonObject; 
				if (resultJsonObject != null) {
					// lists is cleared and then replaced by the parsed list, or by a new empty
					// list when parsing gives null, so it is never left null.
					contentListView.lists.clear();
					contentListView.lists = parseNearByUserForAvatarWall(resultJsonObject);
					if (contentListView.lists == null) {
						contentListView.lists = new ArrayList<HashMap<String, Object>>();
					}else{
						adapter = new WallAdapter(getApplicationContext(), contentListView.lists, R.layout.avatar_wall_page_list_content);
					}
				}
				return adapter;
			}

		});
		
		//重写下拉刷新中的刷新事件
		contentListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Repeats the zero-coordinate check from onCreate; on failure completeRefreshing
				// ends the pull gesture without fetching.
				if((StaticClass.longitude == 0) && (StaticClass.latitude == 0)){
					Toast.makeText(getApplicationContext(), "手机定位失败", Toast.LENGTH_SHORT).show();
					contentListView.completeRefreshing();
				}else{
					// Runs the init path, and so onInitInBackground, again, this time without a
					// progress bar.
					contentListView.initListView(null);
				}
			}
			
		});
	}

	/**
	 * Turns the server reply into one map per user, sorted nearest first. Returns null when the
	 * input is null, when "users" is missing or not an array, or when no entry parses. An entry
	 * that throws on any field is dropped whole, because it is added only after all its keys are
	 * read.
	 */
	private ArrayList<HashMap<String, Object>> parseNearByUserForAvatarWall(JSONObject jsonObject) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
		
		if(jsonObject == null){
			listItem = null;
		}else{
			try {
				
				
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				for (int i = 0; i < jsonArray.length() ; i++) {
					try {
						JSONObject tempObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Only the keys checked below are copied; any other key in an entry is
						// ignored.
						Iterator<String> keyIterator = tempObject.keys();
						while (keyIterator.hasNext()) {
							String keyString = keyIterator.next();
							if (keyString.equals("id")) {
								// id is kept as an Integer; WallAdapter stores it as the avatar
								// tag and onClick unboxes it.
								map.put("id", new Integer(tempObject.getInt(keyString)));
							}else if (keyString.equals("sex")) {
								int sex = tempObject.getInt(keyString);
								map.put(keyString, sex);
							}else if (keyString.equals("user_name")) {
								String user_name = tempObject.getString(keyString);
								map.put(keyString, user_name);
							}else if (keyString.equals("avatar_url")) {
								//头像地址，设置成缩略图地址
								map.put("avatar_url", Constants.getAvatarThumbUrl(tempObject.getString(keyString)));
							}else if (keyString.equals("campus_name")) {
								String campusName = tempObject.getString(keyString);
								map.put(keyString, campusName);
							}else if (keyString.equals("college_name")) {
								String collegeName = tempObject.getString(keyString);
								map.put(keyString, collegeName);
							}else if (keyString.equals("currentCampus")) {
								String currentCampus = tempObject.getString(keyString);
								map.put(keyString, currentCampus);
							}else if (keyString.equals("point")) {
								// The point is split into x and y, and the distance from the
								// device's stored latitude and longitude is computed as a float.
								// For 123.9 the info string becomes "123米 " because the int cast
								// truncates, while the full float goes under "distanse" for
								// sorting and display.
								JSONObject pointJsonObject = tempObject.getJSONObject(keyString);
								double x = pointJsonObject.getDouble("x");
								double y = pointJsonObject.getDouble("y");
								map.put("x", x);
								map.put("y", y);
								float distance = (float) ConstantClass.getRealDistance(StaticClass.latitude, StaticClass.longitude, x, y);
								map.put("info", (int)distance+"米 ");
								map.put("distanse", distance);
							}
						}
						if (map != null) {
							listItem.add(map);
						}
					} catch (JSONException e) {

					}
				}
				// An empty result becomes null, so callers treat it like a failed parse.
				if (listItem.size() != 0) {
					//按距离进行排序
					Collections.sort(listItem, new DistanseComparator());
				}else{
					listItem = null;
				}
			} catch (JSONException e) {
				listItem = null;
			}
		}
		
		return listItem;
		
	}
	
	// 此内部类用来比较距离
	class DistanseComparator implements Comparator<HashMap<String, Object>> {
		/**
		 * Sorts ascending by the Float under "distanse": distances 850.0, 120.5 and 1300.0 end up
		 * as 120.5, 850.0, 1300.0. Each compared map needs that key, and only the "point" branch
		 * writes it.
		 */
		@Override
		public int compare(HashMap<String, Object> lhs,
				HashMap<String, Object> rhs) {
			float lhsDisatanse = (Float) lhs.get("distanse");
			float rhsDisatanse = (Float) rhs.get("distanse");
			return Float.compare(lhsDisatanse, rhsDisatanse);
		}
	}

	/**
	 * One reference per view for the four user cells of a row, stored as the row view's tag so
	 * recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView avatar0ImageView;
		public TextView info0TextView;
		public RelativeLayout user0RelativeLayout;
		public ImageView avatar1ImageView;
		public TextView info1TextView;
		public RelativeLayout user1RelativeLayout;
		public ImageView avatar2ImageView;
		public TextView info2TextView;
		public RelativeLayout user2RelativeLayout;
		public ImageView avatar3ImageView;
		public TextView info3TextView;
		public RelativeLayout user3RelativeLayout;
	}
	
	/**
	 * Turns the flat, sorted user list into rows of up to four, and is itself the click listener
	 * for every avatar view.
	 */
	class WallAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Each element is one row: a sublist of up to four user maps in sorted order.
		 */
		private ArrayList<ArrayList<HashMap<String, Object>>> list;

		private LayoutInflater inflater;

		private int layoutId;

		/**
		 * Holds the holder of the row that getView bound most recently.
		 */
		private ViewHolder viewHolder;//方便点击事件监听器

		public WallAdapter(Context context,
				ArrayList<HashMap<String, Object>> data, int layoutId) {
			this.inflater = LayoutInflater.from(context);
			// Rows are built once by copying references into new sublists, so later changes to
			// data do not reach this adapter.
			this.list = getGroupedList(data);
			this.layoutId = layoutId;
		}

		// 每4个用户分为一组，对应列表的一行
		private ArrayList<ArrayList<HashMap<String, Object>>> getGroupedList(
				ArrayList<HashMap<String, Object>> arrayList) {
			ArrayList<ArrayList<HashMap<String, Object>>> resultArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
			int countNum = 0;
			// The row count is the ceiling of size over four: 10 users give 10 % 4 = 2, so
			// countNum = 3, and the rows hold indices 0-3, 4-7 and 8-9.
			if (arrayList.size() % 4 == 0) {
				countNum = arrayList.size() / 4;
			} else {
				countNum = (arrayList.size() / 4) + 1;
			}
			for (int i = 0; i < countNum; i++) {
				// Only the last row can be short, so it takes everything from i * 4 to the end.
				if (i == countNum - 1) {
					// 最后一组
					ArrayList<HashMap<String, Object>> tmpArrayList = new ArrayList<HashMap<String, Object>>();
					tmpArrayList.addAll(arrayList.subList(i * 4, arrayList.size()));
					if (tmpArrayList != null) {
						resultArrayList.add(tmpArrayList);
					}
				} else {
					ArrayList<HashMap<String, Object>> tmpArrayList = new ArrayList<HashMap<String, Object>>();
					tmpArrayList.addAll(arrayList.subList(i * 4, i * 4 + 4));
					if (tmpArrayList != null) {
						resultArrayList.add(tmpArrayList);
					}
				}
			}
			// Empty input gives no rows and returns null rather than an empty list.
			if (resultArrayList.size() > 0) {
				return resultArrayList;
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// On first use, inflates the row and caches all twelve slot views; otherwise reuses
			// the holder tagged on the recycled view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				// 用convertView.setTag()和getTag()来优化ListView
				viewHolder.avatar0ImageView = (ImageView) convertView
						.findViewById(R.id.avatar0ImageView);
				viewHolder.info0TextView = (TextView) convertView
						.findViewById(R.id.info0TextView);
				viewHolder.user0RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.user0RelativeLayout);
				
				viewHolder.avatar1ImageView = (ImageView) convertView
						.findViewById(R.id.avatar1ImageView);
				viewHolder.info1TextView = (TextView) convertView
						.findViewById(R.id.info1TextView);
				viewHolder.user1RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.user1RelativeLayout);

				viewHolder.avatar2ImageView = (ImageView) convertView
						.findViewById(R.id.avatar2ImageView);
				viewHolder.info2TextView = (TextView) convertView
						.findViewById(R.id.info2TextView);
				viewHolder.user2RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.user2RelativeLayout);

				viewHolder.avatar3ImageView = (ImageView) convertView
						.findViewById(R.id.avatar3ImageView);
				viewHolder.info3TextView = (TextView) convertView
						.findViewById(R.id.info3TextView);
				viewHolder.user3RelativeLayout = (RelativeLayout)convertView.findViewById(R.id.user3RelativeLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据不同的数量来设置控件的显示和隐藏。
			ArrayList<HashMap<String, Object>> listPerLine = list.get(position);
			// The row's size decides which slots show. Unused slots become INVISIBLE, not GONE, so
			// the filled cells keep their columns; for a last row of two, slots 0 and 1 show and
			// slots 2 and 3 stay hidden.
			int num = listPerLine.size();
			if (num == 1) {
				viewHolder.user0RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user1RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user2RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user3RelativeLayout.setVisibility(View.INVISIBLE);
				// Each visible slot gets its avatar loaded, a caption from getInfo, and its user
				// id as the R.id.user_id tag that onClick reads.
				String avatarUrl = (String) listPerLine.get(0).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar0ImageView);
				float distance = (Float) listPerLine.get(0).get("distanse");
				int gender = (Integer) listPerLine.get(0).get("sex");
				viewHolder.info0TextView.setText(getInfo(gender, distance));
				//给头像设置一个tag
				viewHolder.avatar0ImageView.setTag(R.id.user_id, listPerLine.get(0).get("id"));
			} else if (num == 2) {
				viewHolder.user0RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user1RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user2RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user3RelativeLayout.setVisibility(View.INVISIBLE);
				String avatarUrl = (String) listPerLine.get(0).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar0ImageView);
				float distance = (Float) listPerLine.get(0).get("distanse");
				int gender = (Integer) listPerLine.get(0).get("sex");
				viewHolder.info0TextView.setText(getInfo(gender, distance));
				
				avatarUrl = (String) listPerLine.get(1).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar1ImageView);
				distance = (Float) listPerLine.get(1).get("distanse");
				gender = (Integer) listPerLine.get(1).get("sex");
				viewHolder.info1TextView.setText(getInfo(gender, distance));
				//给头像设置一个tag
				viewHolder.avatar0ImageView.setTag(R.id.user_id, listPerLine.get(0).get("id"));
				viewHolder.avatar1ImageView.setTag(R.id.user_id, listPerLine.get(1).get("id"));
			} else if (num == 3) {
				viewHolder.user0RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user1RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user2RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user3RelativeLayout.setVisibility(View.INVISIBLE);
				
				String avatarUrl = (String) listPerLine.get(0).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar0ImageView);
				float distance = (Float) listPerLine.get(0).get("distanse");
				int gender = (Integer) listPerLine.get(0).get("sex");
				viewHolder.info0TextView.setText(getInfo(gender, distance));

				avatarUrl = (String) listPerLine.get(1).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar1ImageView);
				distance = (Float) listPerLine.get(1).get("distanse");
				gender = (Integer) listPerLine.get(1).get("sex");
				viewHolder.info1TextView.setText(getInfo(gender, distance));

				avatarUrl = (String) listPerLine.get(2).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar2ImageView);
				distance = (Float) listPerLine.get(2).get("distanse");
				gender = (Integer) listPerLine.get(2).get("sex");
				viewHolder.info2TextView.setText(getInfo(gender, distance));
				//给头像设置一个tag
				viewHolder.avatar0ImageView.setTag(R.id.user_id, listPerLine.get(0).get("id"));
				viewHolder.avatar1ImageView.setTag(R.id.user_id, listPerLine.get(1).get("id"));
				viewHolder.avatar2ImageView.setTag(R.id.user_id, listPerLine.get(2).get("id"));
				
			} else if (num == 4) {
				viewHolder.user0RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user1RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user2RelativeLayout.setVisibility(View.VISIBLE);
				viewHolder.user3RelativeLayout.setVisibility(View.VISIBLE);

				String avatarUrl = (String) listPerLine.get(0).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar0ImageView);
				float distance = (Float) listPerLine.get(0).get("distanse");
				int gender = (Integer) listPerLine.get(0).get("sex");
				viewHolder.info0TextView.setText(getInfo(gender, distance));

				avatarUrl = (String) listPerLine.get(1).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar1ImageView);
				distance = (Float) listPerLine.get(1).get("distanse");
				gender = (Integer) listPerLine.get(1).get("sex");
				viewHolder.info1TextView.setText(getInfo(gender, distance));

				avatarUrl = (String) listPerLine.get(2).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar2ImageView);
				distance = (Float) listPerLine.get(2).get("distanse");
				gender = (Integer) listPerLine.get(2).get("sex");
				viewHolder.info2TextView.setText(getInfo(gender, distance));

				avatarUrl = (String) listPerLine.get(3).get("avatar_url");
				imageDownLoader.lazyLoadImageWithoutAnimation(avatarUrl,
						viewHolder.avatar3ImageView);
				distance = (Float) listPerLine.get(3).get("distanse");
				gender = (Integer) listPerLine.get(3).get("sex");
				viewHolder.info3TextView.setText(getInfo(gender, distance));
				//给头像设置一个tag
				viewHolder.avatar0ImageView.setTag(R.id.user_id, listPerLine.get(0).get("id"));
				viewHolder.avatar1ImageView.setTag(R.id.user_id, listPerLine.get(1).get("id"));
				viewHolder.avatar2ImageView.setTag(R.id.user_id, listPerLine.get(2).get("id"));
				viewHolder.avatar3ImageView.setTag(R.id.user_id, listPerLine.get(3).get("id"));
			} else {
				// A row with zero or more than four entries hides all slots; getGroupedList never
				// builds such a row.
				viewHolder.user0RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user1RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user2RelativeLayout.setVisibility(View.INVISIBLE);
				viewHolder.user3RelativeLayout.setVisibility(View.INVISIBLE);
			}
			// Listeners are set on every bind, hidden slots included; onClick dispatches on the
			// view id.
			viewHolder.avatar0ImageView.setOnClickListener(this);
			viewHolder.avatar1ImageView.setOnClickListener(this);
			viewHolder.avatar2ImageView.setOnClickListener(this);
			viewHolder.avatar3ImageView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public int getCount() {
			// Counts rows, not users.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's list of up to four user maps, not a single user.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Builds the caption: a colored gender symbol, ♂ for 0 and ♀ for any other value, followed
		 * by the distance.
		 */
		private CharSequence getInfo(int gender, float distance) {
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			if (gender == 0) {
				stringBuilder.append("♂ ");
				stringBuilder.setSpan(new ForegroundColorSpan(0xFF75BFF2), 0,1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				stringBuilder.append("♀ ");
				stringBuilder.setSpan(new ForegroundColorSpan(0xFFFFABCC), 0,1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			//计算距离大于到千米的时候，单位都转化成千米，精度为1个小数
			if(distance >= 1000){
				// Distances of 1000 or more become kilometres with one decimal: 1234.0 / 100 =
				// 12.34, which rounds to 12, and 12 / 10 gives "1.2km". Below that the value is
				// truncated, so 999.7 shows as "999m".
				float finalDistance = ((float)Math.round(distance/100))/10;
				stringBuilder.append(finalDistance+"km");
			}else{
				stringBuilder.append((int)distance+"m");
			}
			return stringBuilder;
		}
		@Override
		public void onClick(View v) {
			// Only the four avatar ids are handled. The id tag set in getView is unboxed to an
			// int, and the current user's own avatar gets a toast instead of the info view.
			if(v.getId() == R.id.avatar0ImageView || v.getId() == R.id.avatar1ImageView || v.getId() == R.id.avatar2ImageView || v.getId() == R.id.avatar3ImageView){
				int userId = (Integer) v.getTag(R.id.user_id);
				if (userId == StaticClass.userInfo.idInServer) {
					Toast.makeText(AvatarWallActivity.this, "你自己！", Toast.LENGTH_SHORT).show();
				} else {
					new InfoViewTask(AvatarWallActivity.this, userId, null, null).viewInfoOfOthers();
				}
			}
		}
	}
	
}
