/*
 * Shows a ranked list of users for the current campus. On init, the refreshable list calls
 * onInitInBackground, which posts the account details and campus id, turns the "users" array into
 * maps with parseRP, and returns an RpAdapter over them. Pull-to-refresh and load-more return
 * nothing, but the refresh button reruns init. Each row shows a gender-coloured name, college,
 * signature and rank, with the avatar lazy-loaded by the activity's ImageDownLoader. Tapping an
 * avatar opens that user's profile, or shows a toast if it is the logged-in user. The loader is
 * closed when the activity is destroyed.
 */
package com.cyvenor.hupoz.timeline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import cyvenor.hupoz.StaticClass;

public class RpStarActivity extends Activity{
	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;
	public MyRefreshableListView contentListView;
	public ProgressBar progressBar;
	
	private ImageDownLoader imageDownLoader;
	
	/**
	 * Holds a row's child views, attached to the row with setTag so that recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView avatarImageView;
		
		public TextView genderAnduserNameTextView;
		public TextView collegeTextView;
		
		public TextView rpTextView;
		
		public TextView statuTextView;
	}
	
	/**
	 * Binds the maps built by parseRP to rows; the map value types must match what parseRP stores,
	 * or the casts in getView fail.
	 */
	class RpAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> list;
		private int layoutId;
		/**
		 * Reassigned at the start of every getView call, so it only refers to the row currently
		 * being bound.
		 */
		private ViewHolder viewHolder;
		
		public RpAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource) {
			inflater = LayoutInflater.from(context);
			list = data;
			layoutId = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(layoutId, null);
				
				viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.genderAnduserNameTextView = (TextView) convertView.findViewById(R.id.genderAnduserNameTextView); 
				viewHolder.rpTextView = (TextView) convertView.findViewById(R.id.rpTextView); 
				viewHolder.collegeTextView = (TextView) convertView.findViewById(R.id.collegeTextView);
				viewHolder.statuTextView = (TextView) convertView.findViewById(R.id.statuTextView);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String urlString = (String) list.get(position).get("avatar_url");
			imageDownLoader.lazyLoadImage(urlString, viewHolder.avatarImageView);
			
			String userNameString = (String) list.get(position).get("user_name");
			SpannableStringBuilder spannableStringBuilder;
			// parseRP stores "sex" as an Integer; 0 gives the ♂ prefix, and any other value gives
			// ♀.
			int sex = (Integer) list.get(position).get("sex");
			if(sex == 0){
				String string = "♂"+userNameString;
				spannableStringBuilder = new SpannableStringBuilder(string);
				// The span covers index 0 to 1, so only the symbol is coloured, not the user name.
				spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF0099CC)
						, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {
				String string = "♀"+userNameString;
				spannableStringBuilder = new SpannableStringBuilder(string);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFF63937)
						, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.genderAnduserNameTextView.setText(spannableStringBuilder);
			
			String collegeNameString = (String) list.get(position).get("college_name");
			viewHolder.collegeTextView.setText(collegeNameString);
			
			String qianmingString = (String) list.get(position).get("statu");
			// An empty or missing signature shows a placeholder text instead.
			if(TextUtils.isEmpty(qianmingString)){
				viewHolder.statuTextView.setText("这个家伙还没有写签名");
			}else {
				viewHolder.statuTextView.setText(qianmingString);
			}
			
			int rp = (Integer) list.get(position).get("rank");
			// The rank is converted to text by concatenation; for example, rank 57 is shown as
			// "57".
			viewHolder.rpTextView.setText(rp+"");
			
			// Declared final so the click listener below can capture this row's user id.
			final int userId = (Integer) list.get(position).get("id");
			viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the row's id with the logged-in user's server id to decide between
					// a toast and the other user's profile.
					if(userId == StaticClass.userInfo.idInServer){
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					}else {
						new InfoViewTask(RpStarActivity.this, userId, null, null).viewInfoOfOthers();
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
			// The row position is used as the item id.
			return position;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the image loader before the layout and list exist, so it is ready before any row
		// is bound.
		paramInit();
		setContentView(R.layout.simple_list_page);
		
		resourseMap();
		
		// Starts the first load through the OnListListener below; the refresh button calls this
		// again with null.
		contentListView.initListView(progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set in onResume and cleared in onPause, so this field refers to the activity only while
		// it is in the foreground.
		StaticClass.currentActivity = this;
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		StaticClass.currentActivity = null;
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the loader created in paramInit.
		if(imageDownLoader != null){
			imageDownLoader.closeImageDownLoader();
		}
	}
	
	private void paramInit(){
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
	}
	
	public void finish() {
		super.finish();
		// Because the back button calls finish(), the same exit animation plays for back-button
		// exits as well.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);  //从上面淡入
	}
	
	private void resourseMap(){
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		titleNameTextView.setText("RP排名");
		replyImageButton.setVisibility(View.GONE);
		
		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			
			// Refresh and load-more do nothing here; the two matching background methods return
			// null.
			@Override
			public void postRefresh() {
				
			}
			
			@Override
			public void postMore() {
				
			}
			
			@Override
			public void postInit() {
				// Called after the init load to set the list's refreshIsInit flag.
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
				BaseAdapter baseAdapter = null;
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("email", StaticClass.userInfo.email);
				map.put("password", StaticClass.userInfo.passWord);
				map.put("cid", StaticClass.campuseId);
				
				// Posts the account details and campus id and receives the top-user data as a JSON
				// object.
				JSONObject resultJsonObject 
					= HttpManagerClass.jsonPostHttp(map, "topUsers", "https://www.service.example/mobile/topUsers");  //返回一个jsonobject的jsonarray
				
				if(resultJsonObject != null){
					final ArrayList<HashMap<String, Object>> result = parseRP(resultJsonObject);
					if(result != null){
						// The list's data reference is set through runOnUiThread, so it is written
						// on the main thread rather than on the thread that runs this callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								contentListView.lists = result;
							}
						});
						// The adapter is returned for the list to attach; it stays null when the
						// request fails or parseRP returns null.
						baseAdapter = new RpAdapter(RpStarActivity.this, result, R.layout.rp_item);
					}
				}
				
				return baseAdapter;
			}
		});
		
		
		contentListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {   //刷新框中的刷新按钮
			@Override
			public void onRefresh() {
				contentListView.initListView(null);
			}
		});
	}
	
	/**
	 * Copies only the seven known keys from each user, reading id, sex and rank as ints and the
	 * rest as strings. For example, [{"id":3,"rank":10,"foo":1},{"foo":2}] gives one map {id=3,
	 * rank=10}, because the second entry has no known keys. Returns null when "users" is missing
	 * or no entries remain.
	 */
	private ArrayList<HashMap<String, Object>> parseRP(JSONObject jsonObject){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// getJSONArray throws if "users" is absent or not an array, and the outer catch then
			// returns null.
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			if(jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++) {
					// A bad entry is skipped without stopping the loop, and any keys already read
					// from that entry are discarded with it.
					try {
						
						JSONObject tempObject = jsonArray.getJSONObject(i);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						for (Iterator iterator = tempObject.keys(); iterator.hasNext();) {
							String keyString = (String) iterator.next();
							if(keyString.equals("id")){
								int valueInt = tempObject.getInt(keyString);
								map.put(keyString, valueInt);
							}else if(keyString.equals("user_name")){
								String valueString = tempObject.getString(keyString);
								map.put(keyString, valueString);
							}else if(keyString.equals("sex")){
								int valueInt = tempObject.getInt(keyString);
								map.put(keyString, valueInt);
							}else if(keyString.equals("avatar_url")){
								String valueString = tempObject.getString(keyString);
								map.put(keyString, valueString);
							}else if(keyString.equals("statu")){
								String valueString = tempObject.getString(keyString);
								map.put(keyString, valueString);
							}else if(keyString.equals("college_name")){
								String valueString = tempObject.getString(keyString);
								map.put(keyString, valueString);
							}else if(keyString.equals("rank")){
								int valueInt = tempObject.getInt(keyString);
								map.put(keyString, valueInt);
							}
						}
						if(!map.isEmpty()){
							listItem.add(map);
						}
						
					} catch (JSONException e) {
					}
				}
				// An empty result becomes null, so the caller creates no adapter.
				if(listItem.size() <= 0){
					listItem = null;
				}
			}else {
				listItem = null;
			}
		} catch (JSONException e) {
			listItem = null;
		}
		return listItem;
	}
}
