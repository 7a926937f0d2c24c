/*
 * Shows the logged-in user a list of suggested users fetched from the server. onCreate creates the
 * image loader, inflates the layout, wires the views in resourseMap and then starts the
 * refreshable list with the progress bar. The list listener's init callback posts the stored
 * credentials, turns the "users" array into row maps with parsePR and wraps them in a
 * FriendAdapter. The refresh and more callbacks return null, and pull-to-refresh calls
 * initListView again instead. Each row shows a gender-coloured name, campus, college and a lazily
 * loaded avatar, and tapping the avatar opens that user's profile.
 */
package com.cyvenor.hupoz.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.umeng.analytics.MobclickAgent;
import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class FriendActivity extends Activity {
	public MyRefreshableListView contentListView;
	public TextView titleNameTextView;
	public ProgressBar progressBar;
	public ImageButton backImageButton, replyImageButton;
	private ImageDownLoader imageDownLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paramInit must run first so imageDownLoader exists before any adapter row calls
		// lazyLoadImage in getView.
		paramInit();
		setContentView(R.layout.simple_list_page);
		resourseMap();
		// This call needs the views that resourseMap looks up, so it has to come after it.
		contentListView.initListView(progressBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen in the shared static on every resume, so it is set again when the
		// user returns from a profile page.
		StaticClass.currentActivity = this;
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
		if (imageDownLoader != null) {
			imageDownLoader.closeImageDownLoader();
		}
	}

	private void paramInit() {
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is overridden right after super.finish so that it applies to this screen
		// closing, both from the back button and from system callers.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}

	private void resourseMap() {
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		titleNameTextView.setText("潜在好友");

		// The reply button in the shared page layout has no role on this screen, so it is removed
		// from the layout.
		replyImageButton.setVisibility(View.GONE);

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
				// Marks the list as initialised through its public flag once the init pass has
				// completed.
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
				BaseAdapter adapter = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);

				// The request is synchronous and uses the shared userInfo credentials, so userInfo
				// must already be filled in before the list is initialised.
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "pr",
						"https://www.friends-app.example/mobile/pr");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				if (resultJsonObject != null) {
					final ArrayList<HashMap<String, Object>> result = parsePR(resultJsonObject);
					// When parsePR yields nothing usable, the adapter stays null and this callback
					// returns null.
					if (result != null) {
						// The list's own reference to the rows is assigned later on the UI thread,
						// while the adapter gets the same ArrayList right away.
						runOnUiThread(new Runnable() {
							public void run() {
								contentListView.lists = result;
							}
						});
						adapter = new FriendAdapter(FriendActivity.this, result, R.layout.pr_content_layout);
					}
				}
				return adapter;
			}
		});

		contentListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				contentListView.initListView(null);
			}
		});
	}

	/**
	 * Parses the "users" array of the server reply; returns null when nothing usable is found.
	 */
	private ArrayList<HashMap<String, Object>> parsePR(JSONObject jsonObject) {
		// Keeps only six known keys per user. It stores id and sex as ints and the other four as
		// strings. For example, [{"id":5,"user_name":"a","x":1},{"foo":2}] yields one map {id=5,
		// user_name=a}, and the second object is dropped because its map stays empty.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// With org.json, a missing or non-array "users" value throws a JSONException, which
			// the outer catch turns into a null result.
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					// A type error inside one element, such as a non-numeric sex, drops only that
					// element, because its map is never added.
					try {
						JSONObject tempObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						String keyString;
						for (Iterator<?> iterator = tempObject.keys(); iterator.hasNext();) {
							keyString = (String) iterator.next();
							if (keyString.equals("id")) {
								int id = tempObject.getInt(keyString);
								map.put(keyString, id);
							} else if (keyString.equals("user_name")) {
								String user_name = tempObject.getString(keyString);
								map.put(keyString, user_name);
							} else if (keyString.equals("sex")) {
								int sex = tempObject.getInt(keyString);
								map.put(keyString, sex);
							} else if (keyString.equals("avatar_url")) {
								String avatar_url = tempObject.getString(keyString);
								map.put(keyString, avatar_url);
							} else if (keyString.equals("campus_name")) {
								String campus_name = tempObject.getString(keyString);
								map.put(keyString, campus_name);
							} else if (keyString.equals("college_name")) {
								String college_name = tempObject.getString(keyString);
								map.put(keyString, college_name);
							}
						}
						if (!map.isEmpty()) {
							listItem.add(map);
						}
					} catch (JSONException e) {
					}
				}
				// An empty result is reported as null, so callers only need to check one case.
				if (listItem.size() <= 0) {
					listItem = null;
				}
			} else {
				listItem = null;
			}
		} catch (JSONException e) {
			listItem = null;
		}
		return listItem;
	}

	class FriendAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/* 保存自定义的集合 */
		private ArrayList<HashMap<String, Object>> list;
		private int layoutId;
		/**
		 * This holder is shared across calls and reassigned on every getView, so it is only
		 * meaningful during a single call.
		 */
		private ViewHolder viewHolder;

		public FriendAdapter(final Context context, ArrayList<HashMap<String, Object>> contentList, int layoutId) {
			inflater = LayoutInflater.from(context);
			this.list = contentList;
			this.layoutId = layoutId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so the subviews are looked up
			// once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
				viewHolder.campusTextView = (TextView) convertView.findViewById(R.id.campusTextView);
				viewHolder.collegeTextView = (TextView) convertView.findViewById(R.id.collegeTextView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String avatarUrl = (String) list.get(position).get("avatar_url");
			imageDownLoader.lazyLoadImage(avatarUrl, viewHolder.avatarImageView);
			String userNameString = (String) list.get(position).get("user_name");
			SpannableStringBuilder spannableStringBuilder;
			// A sex of 0 gives a blue ♂ and any other value gives a pink ♀. The span covers only
			// index 0 to 1, so for user_name "Lin" with sex 1 only the ♀ in "♀Lin" is coloured.
			if ((Integer) list.get(position).get("sex") == 0) {
				String genderString = "♂";
				spannableStringBuilder = new SpannableStringBuilder(genderString + userNameString);

				ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF0099CC);
				spannableStringBuilder.setSpan(blueSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				String genderString = "♀";
				spannableStringBuilder = new SpannableStringBuilder(genderString + userNameString);

				ForegroundColorSpan pinkSpan = new ForegroundColorSpan(0xFFF63937);
				spannableStringBuilder.setSpan(pinkSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.userNameTextView.setText(spannableStringBuilder);
			viewHolder.campusTextView.setText((String) list.get(position).get("campus_name"));
			viewHolder.collegeTextView.setText((String) list.get(position).get("college_name"));
			// The id is read into a final local so that the click listener keeps this row's user
			// even after the view is recycled.
			final int userId = (int) list.get(position).get("id");
			viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own entry shows a toast instead of opening a profile.
					if (userId == StaticClass.userInfo.idInServer) {
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					} else {
						new InfoViewTask(FriendActivity.this, userId, null, null).viewInfoOfOthers();
					}
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, because the row maps carry no separate
			// stable id.
			return position;
		}

	}

	/**
	 * Holds one row's subviews, attached to the row through setTag.
	 */
	static class ViewHolder {
		public ImageView avatarImageView;
		public TextView userNameTextView, campusTextView, collegeTextView;
	}

}
