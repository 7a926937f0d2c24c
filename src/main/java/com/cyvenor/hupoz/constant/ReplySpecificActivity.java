/*
 * Runs the comment thread screen for one entity, identified by id and type. The list view's
 * background callbacks load, refresh and page comments from server endpoints, and parseReply turns
 * each JSON comment into a map that ReplyAdapter renders. The shared data is
 * contentListView.lists: background callbacks read it, and UI-thread runnables change it. Row
 * clicks choose which user a new reply mentions and store it in toUserId and toUserName. The send
 * button posts the reply in a SendReply task, which on success clears the input and asks the list
 * to refresh.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class ReplySpecificActivity extends SpecificActivity {
	
	/**
	 * id and type are sent as entity_id and type with every request, so they select whose comments
	 * are loaded and where a reply goes.
	 */
	public int id;
	public int type;
	/**
	 * authorId is sent as entityAuthorId when replying. A click on a comment by this user drops
	 * the mention and returns the prompt to the plain reply-to-author text.
	 */
	public int authorId;
	public String authorName;
	/**
	 * A toUserId of -1 means the reply mentions nobody. SendReply adds the mention fields only
	 * when this is not -1 and toUserName is non-empty.
	 */
	public int toUserId = -1;
	public String toUserName;
	
	protected void resourseMap() {
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			@Override
			public BaseAdapter onRefreshInBackground() {
				BaseAdapter result = null;
				//得到更新提醒数
				final int moreThanRequest;
				// With no comments loaded, the refresh asks the server with id 0.
				int newestId = 0;
				// The head of lists holds the newest comment, because refresh inserts at index 0
				// and paging appends at the end, so its id is the refresh cursor.
				if (contentListView.lists != null && !contentListView.lists.isEmpty())
					newestId = (Integer)contentListView.lists.get(0).get("id");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("entity_id", id);
				params.put("type", type);
				params.put("id", newestId);
				params.put("count", Constants.REFRESH_NUM_OF_COMMENT);
				JSONObject resultJsonObject = HttpManagerClass.jsonPostHttp(params, "commentRefresh", "https://www.app-server.example/mobile/comment/refresh");
				if (resultJsonObject != null) {
					//再进一步解析
					moreThanRequest = getMoreParamFromJson(resultJsonObject);
					if (moreThanRequest != -1) {
						commentNum = getCommentNum(resultJsonObject);
						if (commentNum != -1) {
							final ArrayList<HashMap<String, Object>> newlist = parseReply(resultJsonObject);
							if (newlist != null && contentListView.lists != null) {
								// newItemNum is set here on the background thread, before the list
								// change posted below has run.
								contentListView.newItemNum = newlist.size();
								// runOnUiThread only posts this runnable, so the adapter on the
								// next statement can be built before the list changes. In the
								// replace case the adapter is given newlist directly, so it does
								// not depend on that order.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (moreThanRequest == 0) {
											contentListView.lists.addAll(0, newlist);//添加到lists的头部
										} else {
											contentListView.lists = newlist;
											contentListView.more = 1;
										}
									}
								});
								result = new ReplyAdapter(getApplicationContext(), moreThanRequest == 0 ? contentListView.lists : newlist, R.layout.specific_reply_item);
							} else {
								// Reached when parseReply returns null, which covers both "no
								// comments" and a parse failure, so no new items are counted.
								contentListView.newItemNum = 0;
							}
						}
					}
				}
				return result;
			}
			
			@Override
			public BaseAdapter onMoreInBackground() {
				BaseAdapter result = null;
				final ArrayList<HashMap<String, Object>> newlist;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("entity_id", id);
				params.put("type", type);
				// The id of the last (oldest) loaded comment is the paging cursor, so this assumes
				// lists has at least one item.
				params.put("id", contentListView.lists.get(contentListView.lists.size() - 1).get("id"));
				params.put("count", Constants.MORE_NUM_OF_COMMENT);
				JSONObject resultJsonObject = HttpManagerClass.jsonPostHttp(params, "commentMore", "https://www.app-server.example/mobile/comment/more");
				if (resultJsonObject != null) {
					// The server's "more" value is stored directly, and -1 stops parsing and
					// returns null.
					contentListView.more = getMoreParamFromJson(resultJsonObject);
					if (contentListView.more != -1) {
						newlist = parseReply(resultJsonObject);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//下面添加list
								if (newlist != null && contentListView.lists != null) {
									contentListView.lists.addAll(newlist);
								}
							}
						});
						// The adapter wraps lists itself, which the posted runnable appends to. It
						// is built even when newlist is null.
						result = new ReplyAdapter(getApplicationContext(), contentListView.lists, R.layout.specific_reply_item);
					}
				}
				return result;
			}

			@Override
			public BaseAdapter onInitInBackground() {
				BaseAdapter result = null;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("entity_id", id);
				params.put("type", type);
				// No id cursor is sent, so this fetches the first page from the server.
				params.put("count", Constants.INIT_NUM_OF_COMMENT);
				JSONObject resultJsonObject = HttpManagerClass.jsonPostHttp(params, "commentMain", "https://www.app-server.example/mobile/comment/main");
				if (resultJsonObject != null) {
					contentListView.more = getMoreParamFromJson(resultJsonObject);
					if (contentListView.more != -1) {
						commentNum = getCommentNum(resultJsonObject);
						if (commentNum != -1) {
							// The old list is cleared, then replaced by the parsed result.
							contentListView.lists.clear();
							contentListView.lists = parseReply(resultJsonObject);
							// When nothing parsed, lists becomes empty instead of null, so later
							// callbacks can still read it, and no adapter is returned.
							if (contentListView.lists == null)
								contentListView.lists = new ArrayList<HashMap<String, Object>>();
							else
								result = new ReplyAdapter(getApplicationContext(), contentListView.lists, R.layout.specific_reply_item);
						}
					}
				}
				return result;
			}

			@Override
			public void postInit() {
				// commentNum is -1 when the count could not be read, and the label is then left as
				// it was.
				if (commentNum != -1 && commentTextView != null) {
					commentTextView.setText(commentNum + "条评论");
				}
			}
			
			@Override
			public void postRefresh() {
				if (commentNum != -1 && commentTextView != null) {
					commentTextView.setText(commentNum + "条评论");
				}
			}

			// Paging does not change the comment count label.
			@Override
			public void postMore() {}
		});
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 1 is handled as the author's entry, not as a comment: it clears any
				// mention and shows the reply-to-author prompt. When the current user is the
				// author, a toast is shown as well.
				if (arg2 == 1) {
					toUserId = -1;
					toUserName = "";
					if (authorId == StaticClass.userInfo.idInServer) {
						mentionTextView.setText("回复楼主: ");
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					} else {
						mentionTextView.setText("回复楼主: ");
					}
				} else {
					// Other positions are read through the list's own adapter, which returns the
					// comment map for that row.
					HashMap<String, Object> map = (HashMap<String, Object>) contentListView.getAdapter().getItem(arg2);
					if (map != null) {
						toUserId = (Integer) map.get("user_id");
						toUserName = (String) map.get("user_name");
						// Clicking your own comment, or one by the author, clears the mention. Any
						// other user becomes the @ target shown in the prompt.
						if (toUserId == StaticClass.userInfo.idInServer) {
							toUserId = -1;
							toUserName = "";
							mentionTextView.setText("回复楼主: ");
							Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
						} else if (toUserId == authorId) {
							toUserId = -1;
							toUserName = "";
							mentionTextView.setText("回复楼主: ");
						} else 
							mentionTextView.setText("@" + toUserName + " ");
					}
				}
			}
		});
		sendImageButtonBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new SendReply task.
				new SendReply().execute();
			}
		});
		mentionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the prompt cancels the current mention and returns to replying to the
				// author.
				toUserId = -1;
				toUserName = "";
				mentionTextView.setText("回复楼主: ");
			}
		});
		contentListView.setFooterTextColor(Color.BLACK);
	}
	
	//-------------------------------------------------------------------------------------------------------------------------以下是辅助方法和类
	//解析评论
	private ArrayList<HashMap<String, Object>> parseReply(JSONObject jsonObject) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// A missing or non-array "comments" field throws here and is caught below, so the
			// method returns null.
			JSONArray jsonArray = jsonObject.getJSONArray("comments");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// A comment that fails to parse is skipped without a message, and the rest are
				// still read.
				try {
					JSONObject tempObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Only the listed keys are copied and other keys are ignored. avatar_url is
					// stored as a thumbnail URL, device gets a prefix, and time becomes a display
					// string.
					Iterator<String> iterator = tempObject.keys();
					while (iterator.hasNext()) {
						String keyString = iterator.next();
						if (keyString.equals("id")) {
							int id = tempObject.getInt(keyString);
							map.put(keyString, id);
						} else if (keyString.equals("user_id")) {
							int user_id = tempObject.getInt(keyString);
							map.put(keyString, user_id);
						} else if (keyString.equals("campus_id")) {
							int campus_id = tempObject.getInt(keyString);
							map.put(keyString, campus_id);
						} else if (keyString.equals("location")) {
							String location = tempObject.getString(keyString);
							map.put(keyString, location);
						} else if (keyString.equals("user_name")) {
							String nickname = tempObject.getString(keyString);
							map.put(keyString, nickname);
						} else if (keyString.equals("avatar_url")) {
							String avatarUrl = tempObject.getString(keyString);
							String thumb_url = Constants.getAvatarThumbUrl(avatarUrl);
							map.put(keyString, thumb_url);
						} else if (keyString.equals("device")) {
							String device = tempObject.getString(keyString);
							map.put(keyString, "来自: " + device);
						} else if (keyString.equals("time")) {
							long time = tempObject.getLong(keyString);
							String sendTime = Constants.getTimeString(time);
							map.put(keyString, sendTime);
						} else if (keyString.equals("content")) {
							String content = tempObject.getString(keyString);
							map.put(keyString, content);
						} else if (keyString.equals("campus_name")) {
							String campusName = tempObject.getString(keyString);
							map.put(keyString, campusName);
						} else if (keyString.equals("college_name")) {
							String collegeName = tempObject.getString(keyString);
							map.put(keyString, collegeName);
						} else if (keyString.equals("mention_user_id")) {
							int mention_user_id = tempObject.getInt(keyString);
							map.put("mention_user_id", mention_user_id);
						} else if (keyString.equals("mention_user_name")) {
							String mention_user_name = tempObject.getString(keyString);
							map.put("mention_user_name", mention_user_name);
						}
					}
					// A comment with none of the known keys is dropped.
					if (!map.isEmpty())
						listItem.add(map);
				} catch (Exception e) {}
			}
			// An empty result returns null, not an empty list, so callers treat "no comments" the
			// same as a parse failure.
			if (listItem.size() > 0)
				return listItem;
		} catch (JSONException e) {
			Log.v("脉动回复主页面", "无法解析JSON字符窜！");
		}
		return null;
	}
	
	private int getMoreParamFromJson(JSONObject jsonObject) {
		int result = -1;
		try {
			// Returns -1 when "more" is absent or not an integer, and callers use that value to
			// stop.
			result = jsonObject.getInt("more");
		} catch (JSONException e) {
			Log.v("脉动主页面", "读取more失败！");
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------下面是使用到的类
	private static class ViewHolder {
		/**
		 * Holds a row's three views so findViewById runs only when a row is first inflated, and
		 * recycled rows take them back from the tag.
		 */
		public ImageView avatarImageView;
		public MyTextView nameAndContentTextView;
		public TextView timeAndLocationTextView;
	}
	class ReplyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		/**
		 * The list passed in is stored as given, so items added to contentListView.lists later are
		 * counted by getCount.
		 */
		private ArrayList<HashMap<String, Object>> list;
		private int layoutId;
		/**
		 * viewHolder is one field shared by all getView calls, and each call sets it again before
		 * using it.
		 */
		private ViewHolder viewHolder;
		
		public ReplyAdapter(Context context, ArrayList<HashMap<String, Object>> data, int res) {
			this.context = context;
			list = data;
			inflater = LayoutInflater.from(context);
			layoutId = res;
		}
		
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
	 
		@Override
		public Object getItem(int arg0) {
			return list != null ? list.get(arg0) : null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(layoutId, null);
				viewHolder.avatarImageView = (ImageView)convertView.findViewById(R.id.avatarImageView);
				viewHolder.nameAndContentTextView = (MyTextView)convertView.findViewById(R.id.nameAndContentTextView);
				viewHolder.timeAndLocationTextView = (TextView)convertView.findViewById(R.id.timeAndLocationTextView);
		        
				convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder)convertView.getTag();
	        }
		 
			//头像
			String avatarUrlString = (String)list.get(position).get("avatar_url");
			// A memory-cache hit sets the avatar at once. On a miss, the view and URL are handed
			// to imageDownLoader when one exists.
			Bitmap avatarBitmap = ConstantClass.getBitmapFromMemCache(avatarUrlString);
			if (avatarBitmap != null) {
				viewHolder.avatarImageView.setImageBitmap(avatarBitmap);
			} else if (imageDownLoader != null) {
				imageDownLoader.addNewMission(viewHolder.avatarImageView, avatarUrlString);
				imageDownLoader.loadImage(avatarUrlString, viewHolder.avatarImageView);
			}
			
			//昵称和内容
			String name = (String)list.get(position).get("user_name");
			String content = (String)list.get(position).get("content");
			// A mention_user_id of -1 marks a comment that mentions nobody.
			final int toUserId = (Integer)list.get(position).get("mention_user_id");
			final String toUserName = (String)list.get(position).get("mention_user_name");
			SpannableStringBuilder spannableString;
			if (toUserId != -1) {
				String toUserInfo = "@" + toUserName;
				// For name "A", mention "B" and content "hi", the text is "A @B hi". The colour
				// span covers 0..1 and the clickable span covers 2..4, which is name.length()+1 up
				// to that plus "@B".length().
				spannableString = new SpannableStringBuilder(name + " " + toUserInfo + " " + content);
				spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Tapping the mention opens that user's info, except when it is the
						// current user, who gets a toast instead.
						if (toUserId != StaticClass.userInfo.idInServer) {
							InfoViewTask infoViewTask = new InfoViewTask(ReplySpecificActivity.this, toUserId, null, null);
							infoViewTask.viewInfoOfOthers();
						} else {
							Toast.makeText(getApplicationContext(), "你自己", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
						ds.setColor(Color.rgb(0, 153, 204));
					}
				}, name.length() + 1, name.length() + 1 + toUserInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString = new SpannableStringBuilder(name + " " + content);
				spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			viewHolder.nameAndContentTextView.setText(smileyParser.addSmileySpans(spannableString, 24));
			
			//时间和位置
			String timeString = (String)list.get(position).get("time");
			String locationString = (String)list.get(position).get("location");
			// Shows the time and location separated by a middle dot.
			String timeLocationString = timeString + " " + "\u00B7" + " " + locationString;
			viewHolder.timeAndLocationTextView.setText(timeLocationString);
			
			//为头像添加监听事件
			final int userId = (Integer)list.get(position).get("user_id");
			viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userId == StaticClass.userInfo.idInServer) {
						Toast.makeText(getApplicationContext(), "你自己！", Toast.LENGTH_SHORT).show();
					} else {
						InfoViewTask infoViewTask = new InfoViewTask(ReplySpecificActivity.this, userId, null, null);
						infoViewTask.viewInfoOfOthers();
					}
				}
			});
			return convertView;
		}
	}

	class SendReply extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ReplySpecificActivity.this.showProgressbarBottom();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = -1;
			String content = contentEditText.getText().toString();
			// Empty input returns -1 without sending a request, and onPostExecute reports it as a
			// failure.
			if (TextUtils.isEmpty(content)) {
				return result;
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("email", StaticClass.userInfo.email);
			paramMap.put("password", StaticClass.userInfo.passWord);
			paramMap.put("entity_id", id);
			paramMap.put("type", type);
			paramMap.put("uid", StaticClass.userInfo.idInServer);
			paramMap.put("user_name", StaticClass.userInfo.userName);
			paramMap.put("entityAuthorId", authorId);
			paramMap.put("device", StaticClass.ct);
			Map<String, Object> location = new HashMap<String, Object>();
			// Latitude is sent as x and longitude as y inside a nested location object.
			location.put("x", StaticClass.latitude);
			location.put("y", StaticClass.longitude);
			JSONObject locationJsonObject = new JSONObject(location);
			paramMap.put("location", locationJsonObject);
			paramMap.put("content", content);
			// The mention fields are sent only when a user is selected, which matches the clearing
			// done by the click handlers.
			if (toUserId != -1 && !TextUtils.isEmpty(toUserName)) {
				paramMap.put("mention_user_id", toUserId);
				paramMap.put("mention_user_name", toUserName);
			}
			
			JSONObject jsonObject = HttpManagerClass.jsonPostHttp(paramMap, "addComment", "https://www.app-server.example/mobile/comment/add");
			if (jsonObject == null) {
				// No response, or a response without a readable "state", counts as 0.
				result = 0;
			} else {
				try {
					result = jsonObject.getInt("state");
				} catch (JSONException e) {
					result = 0;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ReplySpecificActivity.this.hideProgressbarBottom();
			// Only state 1 counts as success. -1 (empty input), 0 and any other value show the
			// failure toast.
			if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				contentEditText.setText("");
				contentEditText.setHint("");
				ReplySpecificActivity.this.hideSoftKeyboard();
				emotionRelativeLayout.setVisibility(View.GONE);
				replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				// After a successful send, the list reloads so the new comment appears.
				contentListView.refreshAfterReply();
			} else {
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
