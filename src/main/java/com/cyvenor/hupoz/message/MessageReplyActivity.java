/*
 * Shows a one-to-one message thread with the user named in the intent extras, and lets the current
 * user send replies to that user. onCreate reads the extras, styles the inherited list view,
 * registers its callbacks, and then starts the list. The list view's background callbacks request
 * pages of messages from the server. They turn the "msgList" array into maps, and MessageAdapter
 * places each map on the left or right by sender. Changes to the shared list are posted to the UI
 * thread. SendReply posts the typed text and, on success, clears the input and asks the list view
 * to refresh.
 */
package com.cyvenor.hupoz.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyTextView;
import com.cyvenor.hupoz.constant.SpecificActivity;
import com.umeng.analytics.MobclickAgent;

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
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class MessageReplyActivity extends SpecificActivity{
	/**
	 * Name of the other party; it is used as the title and attached to each message parseMessage
	 * reads from that user.
	 */
	private String userName;
	/**
	 * Avatar URL of the other party, attached to that user's messages in parseMessage.
	 */
	private String avatarUrl;
	/**
	 * Id of the other party, sent as withUserId or toUserId in every request; it is -1 when the
	 * intent lacks the extra.
	 */
	public int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read first because resourseMap sets the title from userName and its callbacks
		// send uid.
		getExtraFromIntent();
		resourseMap();
		// Called last so the styling and listener set in resourseMap are already in place.
		contentListView.initListView(progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The static reference points to this activity only while it is in the foreground; onPause
		// clears it.
		StaticClass.currentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StaticClass.currentActivity = null;
		MobclickAgent.onPause(this);
	}

	private void resourseMap(){
		//设置listview的selector为透明
		contentListView.setSelector(new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
			}
			@Override
			public void setAlpha(int alpha) {
			}
			@Override
			public int getOpacity() {
				return 0;
			}
			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(Color.TRANSPARENT);	
			}
		});
		contentListView.setBackgroundResource(R.drawable.sixin_back);
		
		contentListView.setFooterTextColor(Color.BLACK);
		contentListView.setDivider(null);

		//配置'回复'按钮不可见
		replyImageButton.setVisibility(View.GONE);
		//显示@谁
		titleNameTextView.setText(userName);
		//消息回复不需要使用《@某人》文本
		mentionTextView.setVisibility(View.GONE);
		//由于取消了《@某人》文本的显示,contentEditText的padding应该重置
		contentEditText.setPadding(ConstantClass.dp2px(this, 8), 0, ConstantClass.dp2px(this, 16), 0);
		
		//主要业务逻辑
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			
			@Override
			public void postRefresh() {
			}
			
			@Override
			public void postMore() {
			}
			
			@Override
			public void postInit() {
			}
			
			// Fetches messages newer than the first list item and returns null on a missing reply
			// or a more value of -1. With more 0, new items are prepended. With any other value,
			// the list is replaced and more is set to 1. newItemNum holds the count fetched, or 0
			// when nothing was parsed.
			@Override
			public BaseAdapter onRefreshInBackground() {
				MessageAdapter messageAdapter = null;
				int newestId = 0;
				if (contentListView.lists != null && !contentListView.lists.isEmpty()) {
					// Index 0 is taken as the newest message; an empty or null list sends 0. For
					// example, a first item with id 120 sends newestMsgId 120.
					newestId = (Integer) contentListView.lists.get(0).get("id");
				}				

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("withUserId", uid);
				params.put("count", 40);
				params.put("newestMsgId", newestId);

				String method = "refreshMsgWithUser";
				String url = "https://www.app.example/mobile/msg";

				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, method, url);
				JSONObject jsonObject = resultFromServer.resultJsonObject;

				if (jsonObject == null) {
					messageAdapter = null;
				}else {
					final int moreThanRequest = getMoreParamFromJson(jsonObject);
					if (moreThanRequest == -1) {
						messageAdapter = null;
					}else {
						final ArrayList<HashMap<String, Object>> newlist = parseMessage(jsonObject);
						if (newlist == null || contentListView.lists == null) {
							contentListView.newItemNum = 0;
						}else {
							contentListView.newItemNum = newlist.size();
							// The list is changed on the UI thread, while the adapter is built
							// here on the background thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (moreThanRequest == 0) {
										contentListView.lists.addAll(0, newlist);
									}else {
										contentListView.lists = newlist;
										contentListView.more = 1;
									}
								}
							});

							// With more 0, the adapter gets the same list object the runnable adds
							// to. Otherwise it gets newlist, which the runnable makes the list.
							messageAdapter = new MessageAdapter(getApplicationContext(), moreThanRequest == 0 ? contentListView.lists : newlist);
						}
					}
				}
				return messageAdapter;
			}
			
			@Override
			public BaseAdapter onMoreInBackground() {
				MessageAdapter messageAdapter = null;

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("withUserId", uid);
				params.put("count", 40);
				// This needs a non-empty list, because it reads the id of the final item.
				params.put("fromId" , contentListView.lists.get(contentListView.lists.size()-1).get("id"));

				String method = "moreMsgWithUser";
				String url = "https://www.app.example/mobile/msg";

				ResultFromServer resultFromServer = HttpManagerClass.getHttp(params, method, url);
				JSONObject jsonObject = resultFromServer.resultJsonObject;

				if (jsonObject == null) {
					messageAdapter = null;
				}else {
					contentListView.more = getMoreParamFromJson(jsonObject);
					if (contentListView.more == -1) {
						messageAdapter = null;
					}else {
						final ArrayList<HashMap<String, Object>> newlist = parseMessage(jsonObject);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (newlist != null && contentListView.lists != null) {
									contentListView.lists.addAll(newlist);
								}
							}
						});
						// The adapter shares the list reference, so it sees the items appended by
						// the runnable above.
						messageAdapter = new MessageAdapter(getApplicationContext(), contentListView.lists);
					}
				}
				return messageAdapter;
			}
			
			@Override
			public BaseAdapter onInitInBackground() {
				MessageAdapter messageAdapter = null;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("withUserId", uid);
				params.put("count", 40);

				String method = "getMsgWithUser";
				String url = "https://www.app.example/mobile/msg";

				ResultFromServer resultFromServer = HttpManagerClass.getHttp(params, method, url);
				JSONObject jsonObject = resultFromServer.resultJsonObject;
				if (jsonObject != null) {
					contentListView.more = getMoreParamFromJson(jsonObject);
					if (contentListView.more != -1) {
						contentListView.lists.clear();
						contentListView.lists = parseMessage(jsonObject);
						if (contentListView.lists == null) {
							contentListView.lists = new ArrayList<HashMap<String, Object>>();
						}else {
							messageAdapter = new MessageAdapter(getApplicationContext(), contentListView.lists);
						}
					}
				}
				return messageAdapter;
			}
		});
		
		sendImageButtonBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new task, so several sends can run at once.
				new SendReply().execute();
			}
		});
	}
	
	
	
	/**
	 * When uid is missing, the activity is marked cancelled and finished. finish() does not return
	 * from onCreate, so the rest of the setup still runs.
	 */
	private void getExtraFromIntent(){
		Intent intent = getIntent();
		uid = intent.getIntExtra("uid", -1);
		if (uid == -1) {
			setResult(RESULT_CANCELED);
			finish();
		}

		avatarUrl = intent.getStringExtra("avatar_url");
		userName = intent.getStringExtra("user_name");
	}
	
	/**
	 * Maps each array element to from_user_id, avatar_url, user_name, time, content and id, and
	 * ignores other keys. An element that fails to parse is skipped. Returns null, never an empty
	 * list, when the JSON is null, msgList is missing, or no element yields a map.
	 */
	private ArrayList<HashMap<String, Object>> parseMessage(JSONObject json) {
		ArrayList<HashMap<String, Object>> msgList = new ArrayList<HashMap<String,Object>>();
		if (json == null) {
			msgList = null;
		}else {
			try {
				JSONArray msgJsonArray = json.getJSONArray("msgList");
				for (int i = 0; i < msgJsonArray.length(); i++) {
					try {
						JSONObject tempJsonObject = msgJsonArray.getJSONObject(i);

						HashMap<String, Object> tempMap = new HashMap<String, Object>();
						Iterator<String> keys = tempJsonObject.keys();
						while (keys.hasNext()) {
							String keyString = keys.next();
							// For example, an element with from_user_id 5, when 5 is the current
							// user's server id, gets the current user's avatar and name. Any other
							// sender gets the fields of the other party.
							if (keyString.equals("from_user_id")) {
								int from_user_id = tempJsonObject.getInt("from_user_id");
								tempMap.put("from_user_id", from_user_id);
								if (from_user_id == StaticClass.userInfo.idInServer) {
									tempMap.put("avatar_url", StaticClass.userInfo.avatarUrl);
									tempMap.put("user_name", StaticClass.userInfo.userName);
								}else {
									tempMap.put("avatar_url", avatarUrl);
									tempMap.put("user_name", userName);
								}
							}else if (keyString.equals("time")) {
								// The epoch value is stored as a display string, so later readers
								// cast "time" to String, not to a number.
								long time = tempJsonObject.getLong(keyString);
								String sendTime = Constants.getTimeString(time);
								tempMap.put(keyString, sendTime);
							}else if (keyString.equals("content")) {
								String content = tempJsonObject.getString(keyString);
								tempMap.put(keyString, content);
							}else if (keyString.equals("id")) {
								int id = tempJsonObject.getInt(keyString);
								tempMap.put(keyString, id);
							}
						}	
						// An element with only unknown keys gives an empty map and is dropped.
						if(!tempMap.isEmpty()){
							msgList.add(tempMap);
						}
					} catch (JSONException e) {
					}
				}
				// An empty result is turned into null, which callers check for instead of for
				// emptiness.
				if(msgList.size()>0){
				}
				else{
					msgList = null;
				}
			} catch (JSONException e) {
				msgList = null;
			}
		}
		return msgList;
	}
	
	/**
	 * Returns the server's "more" integer, or -1 when it is absent or not an int. Every caller
	 * treats -1 as a failed request.
	 */
	private int getMoreParamFromJson(JSONObject jsonObject) {
		int more = -1;
		try {
			more = jsonObject.getInt("more");
		} catch (JSONException e) {
			Log.v("脉动主页面", "读取more失败！");
		}	
		return more;
	}
	
	
	/**
	 * Renders a list of message maps, and keeps the list reference it was given rather than a
	 * copy.
	 */
	class MessageAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private ViewHolder viewHolder;
		
		public MessageAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Both row layouts are inflated. The right-hand one is returned when the sender is the
			// current user, and the left-hand one otherwise.
			View view = null;
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.sixin_item_left, null);
			viewHolder.relativeLayout0 = (RelativeLayout) view.findViewById(R.id.contentRelativeLayout0);
			viewHolder.avatarImageView0 = (ImageView) view.findViewById(R.id.avatarImageView0);
			viewHolder.timeTextView0 = (TextView) view.findViewById(R.id.timeTextView0);
			viewHolder.contentTextView0 = (MyTextView) view.findViewById(R.id.contentTextView0);
			
			View view1 = inflater.inflate(R.layout.sixin_item_right, null);
			viewHolder.relativeLayout1 = (RelativeLayout) view1.findViewById(R.id.contentRelativeLayout1);
			viewHolder.avatarImageView1 = (ImageView) view1.findViewById(R.id.avatarImageView1);
			viewHolder.timeTextView1 = (TextView) view1.findViewById(R.id.timeTextView1);
			viewHolder.contentTextView1 = (MyTextView) view1.findViewById(R.id.contentTextView1);
			
			if ((Integer)list.get(position).get("from_user_id") == StaticClass.userInfo.idInServer) {
				view = view1;
			}
			
			view.setTag(viewHolder);
			
			// The same sender test chooses which half of the holder gets filled; the views of the
			// other layout are left as inflated.
			int userId = (Integer) list.get(position).get("from_user_id");
			if (userId == StaticClass.userInfo.idInServer) {
				String avatarUrl = (String)list.get(position).get("avatar_url");	//得到图片的url
				imageDownLoader.lazyLoadImage(avatarUrl, viewHolder.avatarImageView1);
				viewHolder.timeTextView1.setText((String)list.get(position).get("time"));
				// Smiley codes in the content are turned into image spans at size 24.
				viewHolder.contentTextView1.setText(smileyParser.addSmileySpans((String)list.get(position).get("content"), 24));
			}
			else {
				String avatarUrl = (String)list.get(position).get("avatar_url");	//得到图片的url
				imageDownLoader.lazyLoadImage(avatarUrl, viewHolder.avatarImageView0);
				viewHolder.timeTextView0.setText((String)list.get(position).get("time"));
				viewHolder.contentTextView0.setText(smileyParser.addSmileySpans((String)list.get(position).get("content"), 24));
			}
			
			//添加内容的长按复制效果
			viewHolder.relativeLayout0.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showOperationDialog(position);
					return false;
				}
			});
			viewHolder.relativeLayout1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showOperationDialog(position);
					return false;
				}
			});
			
			return view;
		}
		
		/**
		 * Null or empty text is not copied.
		 */
		private void saveTextToClipBoard(String text){
			if(!TextUtils.isEmpty(text)){
				ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            mClipboardManager.setText(text);
			}
		}
		
		/**
		 * Offers a single "copy" item; choosing index 0 copies that row's content and shows a
		 * toast.
		 */
		private void showOperationDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MessageReplyActivity.this);
			builder.setTitle("操作");
			builder.setItems(new String[]{"复制"},new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						String content = (String) list.get(position).get("content");
						saveTextToClipBoard(content);
						Toast.makeText(getApplicationContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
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
			// The row position serves as the item id.
			return position;
		}
	}
	
	/**
	 * doInBackground returns -1 for empty input and 0 when there is no reply or no integer
	 * "state". Otherwise it returns the server's state, and onPostExecute treats only 1 as
	 * success.
	 */
	class SendReply extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bottom progress bar stays visible until onPostExecute hides it, whatever the
			// result.
			showProgressbarBottom();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			Integer state = null;
			final String content = contentEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				state = -1;
			}
			else {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("email", StaticClass.userInfo.email);
				paramsMap.put("password", StaticClass.userInfo.passWord);
				paramsMap.put("toUserId", uid);
				// The text is sent as typed; emptiness is the only check before posting.
				paramsMap.put("content", content);

				String method = "sendmessage";
				String url = "https://www.app.example/mobile/msg"; 

				ResultFromServer resultFromServer = HttpManagerClass.postHttp(paramsMap, method, url);
				JSONObject jsonObject = resultFromServer.resultJsonObject;

				if (jsonObject == null) {
					state = 0;
				}else {
					try {
						state = jsonObject.getInt("state");
					} catch (JSONException e) {
						state = 0;
					}
				}
			}
			return state;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressbarBottom();
			
			// Any value other than 1, including -1 for empty input, shows the failure toast and
			// keeps the typed text.
			if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				contentEditText.setText("");
				hideSoftKeyboard();
				emotionRelativeLayout.setVisibility(View.GONE);
				replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				// On success the input is cleared, the keyboard and emotion panel are hidden and
				// the emotion icon is reset before the list refreshes.
				contentListView.refreshAfterReply();
			}
			else {
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Fields ending in 0 come from the left layout used for the other party. Fields ending in 1
	 * come from the right layout used for the current user.
	 */
	static class ViewHolder {
		public RelativeLayout relativeLayout0;
		public ImageView avatarImageView0;
		public TextView timeTextView0;
		public MyTextView contentTextView0;
		
		public RelativeLayout relativeLayout1;
		public ImageView avatarImageView1;
		public TextView timeTextView1;
		public MyTextView contentTextView1;
	}
}
