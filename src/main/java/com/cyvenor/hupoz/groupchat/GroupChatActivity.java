/*
 * Shows a campus-wide group chat. A first load fetches up to 200 messages. After that, a chain of
 * background tasks keeps asking the server for messages newer than the top row and inserts them at
 * the front of the list. Tapping a row picks a user to @mention, and that choice lives in toUserId
 * and toUserName until SendGroupChat reads it. The update chain starts only after the first load
 * finishes, and onDestroy ends it by cancelling the task and shutting down its long-poll client.
 */
package com.cyvenor.hupoz.groupchat;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.HttpLongPost;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyTextView;
import com.cyvenor.hupoz.constant.SpecificActivity;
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

public class GroupChatActivity extends SpecificActivity {
	/**
	 * Current link in the self-restarting update chain. It stays null until the first load
	 * completes, and postInit uses that to start the chain only once.
	 */
	private UpdateGroupChat updateTask;
	/**
	 * Client of the latest update request, kept so onDestroy can shut it down and end a request
	 * still in flight.
	 */
	private HttpLongPost updateHttpLongPost;
    public int toUserId = -1;
    public String toUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and listeners are wired up before the first load starts. The progress bar is
		// passed only here, while pull-to-refresh passes null.
		resourseMap();
		contentListView.initListView(progressBar);
	}

	private void resourseMap() {

		// 标题
		titleNameTextView.setText("聊 @" + StaticClass.campuseName);

		replyImageButton.setVisibility(View.GONE);

		mentionTextView.setText("随便说说: ");
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rows are maps built by parseChat, so uid is an Integer and user_name a String.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) contentListView.getAdapter().getItem(arg2);
				if (hashMap != null) {
					toUserId = (Integer) hashMap.get("uid");
					toUserName = (String) hashMap.get("user_name");
                    // Mentioning oneself is refused: the mention state is reset to none and the
                    // default prompt is restored.
                    if(toUserId == StaticClass.userInfo.idInServer){
                        toUserId = -1;
                        toUserName = "";
                        mentionTextView.setText("随便说说: ");
                        Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();

                    }else{
                        mentionTextView.setText("@" + toUserName + " ");
                    }
				}
			}
		});

		// 发布回复
		sendImageButtonBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();
				// Only non-empty text starts a send, and the send task reads the edit box again
				// itself.
				if (!TextUtils.isEmpty(content)) {
					new SendGroupChat().execute();
				} else
					Toast.makeText(GroupChatActivity.this, "消息不能为空！", Toast.LENGTH_SHORT).show();
			}
		});

		// Only the initial load is implemented. The more and refresh hooks return no adapter, and
		// pull-to-refresh reloads through initListView instead.
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			@Override
			public BaseAdapter onMoreInBackground() {
				return null;
			}

			@Override
			public void postMore() {

			}

			@Override
			public BaseAdapter onRefreshInBackground() {
				return null;
			}

			@Override
			public void postRefresh() {

			}

			// Runs off the UI thread and fetches up to 200 messages for the current campus. It
			// returns an adapter over them, or null when the reply has no JSON or parseChat finds
			// no messages.
			@Override
			public BaseAdapter onInitInBackground() {
				ChatAdapter adapter = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("cid", StaticClass.campuseId);
				params.put("count", 200);

				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "chatInit",
						"https://www.campus-chat.example/mobile/chat/init");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				if (resultJsonObject != null) {
					final ArrayList<HashMap<String, Object>> tempArrayList = parseChat(resultJsonObject);
					if (tempArrayList != null) {
						// The shared list is replaced on the UI thread. The adapter below already
						// wraps the same list object.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								contentListView.lists = tempArrayList;
							}
						});
						contentListView.newItemNum = tempArrayList.size();
						adapter = new ChatAdapter(GroupChatActivity.this, tempArrayList,
								R.layout.chat_content_layout, new String[] {}, new int[] {});
					}
				}
				return adapter;
			}

			@Override
			public void postInit() {
				// Marks the first load as done. updateTask stays non-null after this, so a later
				// postInit call starts no second update chain.
				contentListView.refreshIsInit = true;

				if (updateTask == null) {
					updateTask = new UpdateGroupChat();
					updateTask.execute();
				}
			}

		});

		contentListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the whole list through the same init path, with no
				// progress bar.
				contentListView.initListView(null);
			}
		});

		// 点击取消@
		mentionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the mention target, so the next message is sent without a mention.
				toUserId = -1;
				toUserName = "";
				mentionTextView.setText("随便说说: ");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current activity in shared static state. The analytics
		// session is resumed here and paused in onPause.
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
		// Shutting down the long-poll client ends a request that may be blocking the update task.
		// Cancelling the task keeps AsyncTask from calling onPostExecute, which is the only place
		// the next update is scheduled.
		if (updateHttpLongPost != null)
			updateHttpLongPost.shunDownHttpClient();
		if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED)
			updateTask.cancel(true);
		if (imageDownLoader != null)
			imageDownLoader.closeImageDownLoader();

	}

	/**
	 * Renders chat rows from the parsed message maps. The from and to arrays are empty because
	 * getView binds every field itself.
	 */
	class ChatAdapter extends SimpleAdapter {
		private ViewHolder viewHolder;
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, Object>> list;
		private int layoutId;

		public ChatAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from,
                           int[] to) {
			super(context, data, resource, from, to);
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			list = data;
			layoutId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view. The holder is stored as the
			// view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.nameAndContentTextView = (MyTextView) convertView.findViewById(R.id.nameAndContentTextView);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// 头像
			String avatar_url = (String) list.get(position).get("avatar_url");
			imageDownLoader.lazyLoadImage(avatar_url, viewHolder.avatarImageView);
            // The click listener is replaced on every bind, so a recycled view always opens the
            // profile of the row it now shows.
            final int userId = (Integer)list.get(position).get("uid");
            viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar only shows a toast; any other avatar opens that
                    // user's profile.
                    if(userId == StaticClass.userInfo.idInServer){
                        Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
                    }else{
                        new InfoViewTask(GroupChatActivity.this, userId, null, null).viewInfoOfOthers();
                    }
                }
            });
			// 创建时间
			String timeString = (String) list.get(position).get("create_at");
			viewHolder.timeTextView.setText(timeString);

			// 名字和内容
			String nickName = (String) list.get(position).get("user_name");
			String contentString = (String) list.get(position).get("content");
			String nameString = nickName + ": ";
			StringBuilder stringBuilder = new StringBuilder(nameString);
            // -1 and null mean the message has no mention. These keys exist only when the server
            // sent them, because parseChat copies just the keys it finds.
            int mentionUserId = -1;
            String mentionUserName = null;
            if(list.get(position).containsKey("mention_user_id"))
                mentionUserId =(Integer) list.get(position).get("mention_user_id");
            if(list.get(position).containsKey("mention_username"))
                mentionUserName = (String) list.get(position).get("mention_username");

            SpannableStringBuilder spannableStringBuilder;
            // The text reads "name: @mention content", and the clickable span covers only the
            // mention. For nickName Ann and mention Bob, nameString "Ann: " has 5 chars and "@Bob
            // " has 5, so the span runs from 5 to 10.
            if(mentionUserId != -1){
                String mentionUserNameString = "@" + mentionUserName + " ";
                stringBuilder.append(mentionUserNameString);
                stringBuilder.append(contentString);
                spannableStringBuilder = new SpannableStringBuilder(stringBuilder);

                final int spanUserId = mentionUserId;
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(spanUserId != StaticClass.userInfo.idInServer){
                            new InfoViewTask(GroupChatActivity.this, spanUserId, null, null).viewInfoOfOthers();
                        }else
                            Toast.makeText(getApplicationContext(), "你自己", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drops the default link underline and colours the mention red when it is
                        // the current user, blue otherwise.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        if(spanUserId == StaticClass.userInfo.idInServer){
                            ds.setColor(Color.rgb(0xff, 0x33, 0x33));
                        }else
                            ds.setColor(Color.rgb(0x00, 0x99, 0xcc));
                    }
                }, nameString.length(), nameString.length() + mentionUserNameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            }else{
                stringBuilder.append(contentString);
                spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
            }

            // The sender's name, including its colon and space, gets the same red-for-self,
            // blue-for-others colour as mentions.
            if((Integer) list.get(position).get("uid") == StaticClass.userInfo.idInServer){
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x33, 0x33)), 0, nameString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0x99, 0xcc)),
                        0, nameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

			// Smiley spans are added last, over the finished text with its colour and click spans.
			viewHolder.nameAndContentTextView.setText(smileyParser.addSmileySpans(spannableStringBuilder
					, 24));

			return convertView;
		}
	}

	/**
	 * Holds a chat row's three views, so they are looked up once per inflated view.
	 */
	static class ViewHolder {
		public ImageView avatarImageView;
		public TextView timeTextView;
		public MyTextView nameAndContentTextView;
	}

	
	/**
	 * Sends one long-poll request for newer messages. onPostExecute always starts a successor, so
	 * requests run back to back until the task is cancelled.
	 */
	class UpdateGroupChat extends AsyncTask<Void, Void, BaseAdapter> {
		@Override
		protected BaseAdapter doInBackground(Void... arg0) {
			BaseAdapter adapter = null;
			// An empty list sends id -1. Otherwise the request sends the id of row 0, where new
			// messages get inserted.
			int firstChatId = -1;
			if (contentListView.lists != null && contentListView.lists.size() > 0)
				firstChatId = (Integer) contentListView.lists.get(0).get("id");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("email", StaticClass.userInfo.email);
			params.put("password", StaticClass.userInfo.passWord);
			params.put("cid", StaticClass.campuseId);
			params.put("count", 10);
			params.put("id", firstChatId);

			// A new client is made for each request and stored in the field, so onDestroy can shut
			// down the one in flight.
			updateHttpLongPost = new HttpLongPost();
			ResultFromServer resultFromServer = updateHttpLongPost.postHttp(params, "chatUpdate",
					"https://www.campus-chat.example/mobile/chat/update");
			JSONObject resultJsonObject = resultFromServer.resultJsonObject;
			if (resultJsonObject == null)
				adapter = null;
			else {
				final ArrayList<HashMap<String, Object>> tempList = parseChat(resultJsonObject);
				if (tempList == null) {
					adapter = null;
				} else {
					// New messages are inserted at the front on the UI thread. The adapter built
					// next wraps that same list object.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							contentListView.lists.addAll(0, tempList);
						}
					});
					adapter = new ChatAdapter(GroupChatActivity.this, contentListView.lists,
							R.layout.chat_content_layout, new String[] {}, new int[] {});

				}
			}
			return adapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			// A null result, from an empty or failed poll, keeps the current adapter. The next
			// poll starts either way.
			if (result != null)
				contentListView.setAdapter(result);
			updateTask = new UpdateGroupChat();
			updateTask.execute();
		}

	}

	/**
	 * Posts the edit box text as a new message, adding the current mention if one is set. A server
	 * reply with state 1 counts as success.
	 */
	class SendGroupChat extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressbarBottom();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int state = 0;
			Map<String, Object> urlParams = new HashMap<String, Object>();
			urlParams.put("email", StaticClass.userInfo.email);
			urlParams.put("password", StaticClass.userInfo.passWord);

			Map<String, Object> chatMap = new HashMap<String, Object>();
			chatMap.put("uid", StaticClass.userInfo.idInServer);
			chatMap.put("user_name", StaticClass.userInfo.userName);
			chatMap.put("cid", StaticClass.campuseId);
			chatMap.put("avatar_url", StaticClass.userInfo.avatarUrl);
			chatMap.put("content", contentEditText.getText().toString());
            // A mention is attached only when both an id and a non-empty name are set.
            if(toUserId != -1 && !TextUtils.isEmpty(toUserName)){
                chatMap.put("mention_user_id", toUserId);
                chatMap.put("mention_username", toUserName);
            }
			// The message goes as a JSON object under the chat parameter, next to the credentials.
			JSONObject chatJsonObject = new JSONObject(chatMap);

			urlParams.put("chat", chatJsonObject);

			ResultFromServer resultFromServer = HttpManagerClass.postHttp(urlParams, "chatNew",
					"https://www.campus-chat.example/mobile/chat/new");
			JSONObject resultJsonObject = resultFromServer.resultJsonObject;
			// With no JSON, or no integer state in it, state stays 0, which onPostExecute reports
			// as a failure.
			if (resultJsonObject != null) {
				try {
					state = resultJsonObject.getInt("state");
				} catch (JSONException e) {
					state = 0;
				}
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressbarBottom();
			// On success the input, keyboard and emotion panel are reset. The sent message is not
			// added to the list here.
			if (result == 1) {
				contentEditText.setText("");
				hideSoftKeyboard();
				emotionRelativeLayout.setVisibility(View.GONE);
				replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				Toast.makeText(GroupChatActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(GroupChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Turns the reply's chats array into row maps, keeping only the known keys. Ids become
	 * Integers, the avatar goes through Constants.getAvatarThumbUrl, and create_at through
	 * Constants.getTimeString. It returns null when the array is missing or a known field has the
	 * wrong type.
	 */
	private ArrayList<HashMap<String, Object>> parseChat(JSONObject inputJsonObject) {
		ArrayList<HashMap<String, Object>> listItem = null;
		try {
			listItem = new ArrayList<HashMap<String, Object>>();
			JSONArray jsonArray = inputJsonObject.getJSONArray("chats");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJsonObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				Iterator<String> it = itemJsonObject.keys();

				while (it.hasNext()) {
					String keyString = it.next();
					if (keyString.equals("id")) {
						int id = itemJsonObject.getInt(keyString);
						hashMap.put(keyString, id);
					} else if (keyString.equals("uid")) {
						hashMap.put("uid", itemJsonObject.getInt(keyString));
					} else if (keyString.equals("user_name")) {
						String userName = itemJsonObject.getString(keyString);
						hashMap.put(keyString, userName);
					} else if (keyString.equals("avatar_url")) {
						String avatarStr = itemJsonObject.getString(keyString);
						hashMap.put(keyString, Constants.getAvatarThumbUrl(avatarStr));
					} else if (keyString.equals("create_at")) {
						int time = itemJsonObject.getInt(keyString);
						String timeString = Constants.getTimeString(time);
						hashMap.put("create_at", timeString);
					} else if (keyString.equals("content")) {
						String content = itemJsonObject.getString(keyString);
						hashMap.put(keyString, content);
					}else if(keyString.equals("mention_user_id")){
                        hashMap.put("mention_user_id", itemJsonObject.getInt(keyString));
                    }else if(keyString.equals("mention_username")){
                        String toUserName = itemJsonObject.getString(keyString);
                        hashMap.put("mention_username", toUserName);
                    }
				}
				// An item with none of the known keys gives an empty map and is dropped.
				if (!hashMap.isEmpty())
					listItem.add(hashMap);
			}
			// An empty result becomes null, so the callers' null checks also cover replies with no
			// messages.
			if (listItem.isEmpty())
				listItem = null;
		} catch (Exception e) {
			listItem = null;
		}
		return listItem;
	}
}
