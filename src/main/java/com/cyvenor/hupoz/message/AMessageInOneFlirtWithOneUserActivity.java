/*
 * Shows the private message thread between the signed-in user and one other user inside one flirt,
 * and lets the user send new messages to that thread. onCreate reads flirtId, withUserId, sex and
 * the title from the Intent, then wires up the views and the refreshable list's listener, and only
 * then starts the list. The list's init, refresh and more callbacks each post the user's
 * credentials with a 40-message count to the same server path, parse the returned "msgs" array
 * into maps, and wrap contentListView.lists in an AmessageAdapter. Those callbacks share state
 * with the list view through its lists, more and newItemNum fields. SendMessage posts the text in
 * the input box and, on state 1, clears the input and calls the list's refreshAfterReply.
 */
package com.cyvenor.hupoz.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyTextView;
import com.cyvenor.hupoz.constant.SpecificActivity;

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

/**
 * Only one thread is shown per instance; flirtId and withUserId are sent with every request, and
 * sex picks the other side's placeholder avatar.
 */
public class AMessageInOneFlirtWithOneUserActivity extends SpecificActivity {
	
	/**
	 * flirtId, withUserId and sex stay -1 when the Intent lacks them, which getDataFromIntent
	 * treats as invalid input.
	 */
	private int flirtId;
	private int withUserId;
	private int sex;
	private String titleName;		// 标题栏名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before resourseMap, because the title text and the ids used by the list
		// callbacks come from the Intent.
		getDataFromIntent();
		resourseMap();
		
		contentListView.initListView(progressBar);
	}
	
	/**
	 * 获取上一个页面的数据
	 */
	private void getDataFromIntent() {

		Intent intent = this.getIntent();
		if (intent != null) {
 			flirtId = intent.getIntExtra("flirtId", -1);
 			withUserId = intent.getIntExtra("withUserId", -1);
			sex = intent.getIntExtra("sex", -1);
			titleName = intent.getStringExtra("titleName");
			// Any one of the three ints being missing is enough to cancel; a missing titleName is
			// allowed and falls back to a default title.
			if (flirtId == -1 || withUserId == -1 || sex == -1) {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * 映射资源和设置参数
	 */
	private void resourseMap() {
		
		// titleName有内容则设置为该内容
		if (!TextUtils.isEmpty(titleName)) {
			titleNameTextView.setText(titleName);
		} else {
			titleNameTextView.setText("匿名私信");
		}
		
		// 去除选中子条目背景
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
		
		// 设置背景
		contentListView.setBackgroundResource(R.drawable.sixin_back);
		
		mentionTextView.setVisibility(View.GONE);
		
		// 设置editText左边padding为8，右边padding为16
		contentEditText.setPadding(ConstantClass.dp2px(AMessageInOneFlirtWithOneUserActivity.this, 8), 0, ConstantClass.dp2px(AMessageInOneFlirtWithOneUserActivity.this, 16), 0);
		
		// 给右下角的按钮添加监听器
		sendImageButtonBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SendMessage().execute();
			}
		});
		
		// 设置contentListView监听器
		contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			
			@Override
			public BaseAdapter onRefreshInBackground() {
				AmessageAdapter adapter = null;
				
				// 获取list中最新的id
				int newestId = 0;
				// Index 0 holds the newest message, because refresh results are inserted at the
				// front; with an empty or null list the offset is 0.
				if (contentListView.lists != null && !contentListView.lists.isEmpty()) {
					newestId = (int) contentListView.lists.get(0).get("id");
				}
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", flirtId);
				params.put("withUserId", withUserId);
				params.put("offSet", newestId);
				params.put("count", 40);
				
				
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "aMsgWithUserRefresh", "https://www.app-server.example/mobile/amsg");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				// 判断请求结果
				if (resultJsonObject == null) {
					return adapter;
				}
				// 提取more参数
				final int more = getMoreParamFromJson(resultJsonObject);
				// -1 comes from getMoreParamFromJson when the response has no readable "more" int;
				// no adapter is returned then.
				if (more == -1) {
					return adapter;
				}
				final ArrayList<HashMap<String, Object>> newlist  = parseAmessage(resultJsonObject);
				// parseAmessage returns null when there are no usable messages, so newItemNum is
				// reset to 0 and the list is left untouched.
				if (newlist == null || contentListView.lists == null) {
					contentListView.newItemNum = 0;
					return adapter;
				}
				
				contentListView.newItemNum = newlist.size();
				// 在listView中添加请求获得的数据
				runOnUiThread(new Runnable() {
					
					// The list is changed on the UI thread. With more == 0 the new messages are
					// prepended to the existing list; with any other value the existing list is
					// dropped and replaced by the new page, and more is set to 1 so older messages
					// can be paged in again.
					@Override
					public void run() {
						if (more == 0) {//后面没有数据了
							contentListView.lists.addAll(0, newlist);
						} else {
							contentListView.lists = newlist;
							contentListView.more = 1;
						}
					}
				});
				// When more == 0 the adapter wraps the same list object that the posted runnable
				// prepends to, so the prepended rows show in it once the runnable runs.
				adapter = new AmessageAdapter(getApplicationContext(), more == 0 ? contentListView.lists : newlist);
				
				return adapter;
			}
			
			@Override
			public void postRefresh() {
			}
			
			@Override
			public BaseAdapter onMoreInBackground() {
				AmessageAdapter adapter = null;
				
				// 以list中最后一个的id作为偏移
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", flirtId);
				params.put("withUserId", withUserId);
				// The offset is the id of the last, oldest row, so this callback needs a non-empty
				// list; get on an empty list would throw.
				params.put("offSet", contentListView.lists.get(contentListView.lists.size() - 1).get("id"));
				params.put("count", 40);
				
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "aMsgWithUserMore", "https://www.app-server.example/mobile/amsg");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				// 判断请求结果
				if (resultJsonObject == null) {
					return adapter;
				}
				// 提取more参数
				contentListView.more = getMoreParamFromJson(resultJsonObject);
				if (contentListView.more == -1) {
					return adapter;
				}
				final ArrayList<HashMap<String, Object>> newlist  = parseAmessage(resultJsonObject);
				// 在listView中添加请求获得的数据
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (newlist != null && contentListView.lists != null) {
							contentListView.lists.addAll(newlist);
						}
					}
				});
				
				// The adapter wraps contentListView.lists itself, which the posted runnable
				// appends the new page to.
				adapter = new AmessageAdapter(getApplicationContext(), contentListView.lists);
				return adapter;
			}
			
			@Override
			public BaseAdapter onInitInBackground() {
				AmessageAdapter adapter = null;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", flirtId);
				params.put("withUserId", withUserId);
				params.put("count", 40);
				
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "aMsgWithUser", "https://www.app-server.example/mobile/amsg");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				// 判断请求结果
				if (resultJsonObject != null) {
					// 解析more参数
					contentListView.more = getMoreParamFromJson(resultJsonObject);
					if (contentListView.more == -1) {
						return adapter;
					}
					// The old rows are cleared first, and the list is then replaced by the parsed
					// page. When parsing yields nothing, a fresh empty list is set so the later
					// callbacks never see null, and no adapter is returned.
					contentListView.lists.clear();
					contentListView.lists  =  parseAmessage(resultJsonObject);
					if (contentListView.lists == null) {
						contentListView.lists = new ArrayList<HashMap<String,Object>>();
						return adapter;
					}
					adapter = new AmessageAdapter(getApplicationContext(), contentListView.lists);
				}
				
				return adapter;
			}
			
			@Override
			public void postInit() {
				
			}
			
			@Override
			public void postMore() {
				
			}
		});
		
	}
	
	/**
	 * 	从JSONObject对象中解析出more参数
	 * @param resultJsonObject：需要提取more参数的JSONObject
	 * @return more
	 */
	private int getMoreParamFromJson(JSONObject resultJsonObject) {
		// -1 is the failure value that all three list callbacks check for.
		int more = -1;
		try {
			more =resultJsonObject.getInt("more");
		} catch (JSONException e) {
			Log.v("脉动主页面", "读取more失败！");
		}
		return more;
	}
	
	/**
	 * 	将resultJsonObject对象中的数据分析出来，存入到list中
	 * @param resultJsonObject：需要解析的JSONObject对象
	 */
	private ArrayList<HashMap<String, Object>> parseAmessage(JSONObject resultJsonObject) {
		// Keeps only the id, from_user_id, content and time keys of each message and ignores all
		// others. time is turned into a display string by ConstantClass.getTime. For example,
		// {"id":5,"from_user_id":2,"content":"hi","time":t,"x":1} becomes a map with four entries.
		// A message whose kept key has the wrong type is skipped through the inner catch, and the
		// rest of the array is still parsed.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		JSONArray jsonArray;
		try {
			jsonArray = resultJsonObject.getJSONArray("msgs");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempObject;
				try {
					tempObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> map= new HashMap<String, Object>();
					Iterator<String> iterator = tempObject.keys();
					while (iterator.hasNext()) {
						String keyString = iterator.next();
						if (keyString.equals("id")) {
							int id = tempObject.getInt(keyString);
							map.put(keyString, id);
							continue;
						}
						if (keyString.equals("from_user_id")) {
							int from_user_id = tempObject.getInt(keyString);
							map.put(keyString, from_user_id);
							continue;
						}
						if (keyString.equals("content")) {
							String content = tempObject.getString(keyString);
							map.put(keyString, content);
							continue;
						}
						if (keyString.equals("time")) {
							long time = tempObject.getLong(keyString);
							String sendTime = ConstantClass.getTime(time);
							map.put(keyString, sendTime);
							continue;
						}
					}
					// 将该条目中的数据加入列表
					if (!map.isEmpty()) {
						listItem.add(map);
					}
				} catch (JSONException e) {
				}
			}

			// Returns null rather than an empty list, and the callbacks rely on that null to mean
			// no new messages.
			if (listItem.size() > 0) {
				return listItem;
			} else {
				return null;
			}
		} catch (JSONException e) {
			
		}
		return null;
	}
	
	/**
	 * Holds a reference to the caller's list rather than a copy, so changes made to
	 * contentListView.lists show up here.
	 */
	class AmessageAdapter extends BaseAdapter {
		
		private ViewHolder viewHolder;
		// 上下文
		private Context context;

		private LayoutInflater inflater;
		
		private ArrayList<HashMap<String, Object>> list;
		
		public AmessageAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
			this.inflater = LayoutInflater.from(context);
            this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id, so ids are not stable when rows are prepended.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Both bubble layouts are inflated on every call and convertView is never reused. Rows
			// sent by the signed-in user use the right-hand layout; all other rows use the
			// left-hand one.
			viewHolder = new ViewHolder();
			int userId;
			View convertView0 = inflater.inflate(R.layout.sixin_item_left, null);
			viewHolder.relativeLayout0 = (RelativeLayout) convertView0.findViewById(R.id.contentRelativeLayout0);
			viewHolder.avatarImageView0 = (ImageView)convertView0.findViewById(R.id.avatarImageView0);
			viewHolder.timeTextView0 = (TextView)convertView0.findViewById(R.id.timeTextView0);
			viewHolder.contentTextView0 = (MyTextView)convertView0.findViewById(R.id.contentTextView0);
			
			View convertView1 = inflater.inflate(R.layout.sixin_item_right, null);
			viewHolder.relativeLayout1 = (RelativeLayout) convertView1.findViewById(R.id.contentRelativeLayout1);
			viewHolder.avatarImageView1 = (ImageView)convertView1.findViewById(R.id.avatarImageView1);
			viewHolder.timeTextView1 = (TextView)convertView1.findViewById(R.id.timeTextView1);
			viewHolder.contentTextView1 = (MyTextView)convertView1.findViewById(R.id.contentTextView1);
			
			View convertView00 = null;
			// Every row must carry from_user_id, because casting a missing value to int throws.
			if ((int)list.get(position).get("from_user_id") == StaticClass.userInfo.idInServer) {
				convertView00 = convertView1;
			} else {
				convertView00 = convertView0;
			}
			convertView00.setTag(viewHolder);
			
			userId = (int)list.get(position).get("from_user_id");
			if (userId == StaticClass.userInfo.idInServer) {	// 是自己
				String avatarUrl = StaticClass.userInfo.avatarUrl;
				// Only the user's own avatar is fetched from a URL; the other side gets a fixed
				// drawable chosen by sex, where 0 picks mr_image and any other value picks
				// miss_image.
				imageDownLoader.lazyLoadImage(avatarUrl, viewHolder.avatarImageView1);
				viewHolder.timeTextView1.setText((String) list.get(position).get("time"));
				viewHolder.contentTextView1.setText(smileyParser.addSmileySpans((String) list.get(position).get("content"), 24));
				
			} else {											// 不是自己
				// 设置头像
				if (sex == 0) {
					viewHolder.avatarImageView0.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mr_image));
				} else {
					viewHolder.avatarImageView0.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.miss_image));
				}
				viewHolder.timeTextView0.setText((String) list.get(position).get("time"));
				viewHolder.contentTextView0.setText(smileyParser.addSmileySpans((String) list.get(position).get("content"), 24));
			}
			
			// 设置监听器，长按复制
			viewHolder.relativeLayout0.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showOperationDialog(position);
					return false;
				}
			});
			
			// 设置监听器，长按复制
			viewHolder.relativeLayout1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showOperationDialog(position);
					return false;
				}
			});

			return convertView00;
		}
		
		/**
		 * 复制文本到剪切板
		 * @param content：要复制到剪切板的文本内容
		 */
		@SuppressWarnings("deprecation")
		private void saveTextToClipBoard(String content) {
			if (!TextUtils.isEmpty(content) ) {
				// Uses the older android.text.ClipboardManager, which only takes plain text; empty
				// or null content is not copied.
				ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(content);
			}
		}
		
		private void showOperationDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AMessageInOneFlirtWithOneUserActivity.this);
			builder.setTitle("操作");
			String[] itemString = new String[] {
					"复制"
			};
			// The dialog has one item, so which == 0 is the only case that copies; the text is
			// read from the adapter's list at the row's position.
			builder.setItems(itemString, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:	// 复制
						String content = (String) list.get(position).get("content");
						saveTextToClipBoard(content);
						Toast.makeText(getApplicationContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}
	
	private static class ViewHolder {
		public RelativeLayout relativeLayout0;
		public ImageView avatarImageView0;
		public TextView timeTextView0;
		public MyTextView contentTextView0;
		public RelativeLayout relativeLayout1;
		public ImageView avatarImageView1;
		public TextView timeTextView1;
		public MyTextView contentTextView1;
		
	}
	
	/**
	 * The Integer result is -1 for empty input with no request sent, 0 when there is no response
	 * or no readable "state", and otherwise the server's state value.
	 */
	class SendMessage extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 显示进度条
			showProgressbarBottom();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			String content = contentEditText.getText().toString();
			// An empty input box sends nothing and goes straight to the failure toast.
			if (TextUtils.isEmpty(content)) {
				return -1;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("email", StaticClass.userInfo.email);
				map.put("password", StaticClass.userInfo.passWord);
				map.put("content", content);
				map.put("flirtId", flirtId);
				map.put("toUserId", withUserId);

				ResultFromServer result = HttpManagerClass.postHttp(map, "addAMsg", "https://www.app-server.example/mobile/amsg");
				JSONObject resultJsonObject = result.resultJsonObject;
				if (resultJsonObject == null) {
					return 0;
				} else {
					try {
						return resultJsonObject
								.getInt("state");
					} catch (JSONException e) {
						return 0;
					}
					
				}
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 隐藏进度条
			hideProgressbarBottom();
			
			// Only state 1 counts as success; that branch resets the input, keyboard, emotion
			// panel and icon before asking the list to refresh.
			switch (result) {
			case 1:
				Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				contentEditText.setText("");
				contentEditText.setHint("");
				hideSoftKeyboard();
				emotionRelativeLayout.setVisibility(View.GONE);
				replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				contentListView.refreshAfterReply();
				break;
			// -1, 0 and any other state all show the same failure toast and keep the typed text.
			default:
				Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}
}
