/*
 * Shows one anonymous post and its replies: the header comes from intent extras, while replies
 * load from the server in pages of 40 through the list view's init, refresh and "more" callbacks.
 * Each callback posts the user's credentials and the post id, then parses the JSON into maps that
 * FlirtAdapter draws. contentListView.lists is the state all three callbacks share; background
 * callbacks post their list edits to the UI thread and return a fresh adapter. Tapping the header
 * or a reply opens a private-message screen under an author-only rule, and SendFlirtReply posts a
 * new reply and then refreshes. onCreate registers the listeners and builds the header before
 * initListView is called last.
 */
package com.cyvenor.hupoz.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.MyTextView;
import com.cyvenor.hupoz.constant.SpecificActivity;
import com.cyvenor.hupoz.message.AMessageInOneFlirtWithOneUserActivity;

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

public class FlirtActivity extends SpecificActivity{
	/**
	 * Server id of the post's author, read from the "authorId" extra; compared with the viewer's
	 * idInServer to decide who may open a private message.
	 */
	public int authorId;
	/**
	 * Author's sex from the intent; 0 selects the male avatar and any other value the female one,
	 * and it is forwarded when messaging the author.
	 */
	private int sex;
	/**
	 * Post id from the "id" extra, -1 when absent; it is sent with every request made here.
	 */
	public int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.resourseMap();
		this.parseIntentAndSetHeader();
		this.contentListView.initListView(this.progressBar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as current only while it is in the foreground; onPause clears it
		// again.
		StaticClass.currentActivity=this;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StaticClass.currentActivity=null;
	}
	
	private void resourseMap() {
		this.mentionTextView.setVisibility(View.GONE);
		// Padding is given in dp (8 left, 16 right) and converted to pixels for the screen
		// density.
		this.contentEditText.setPadding(ConstantClass.dp2px(this, 8), 0, ConstantClass.dp2px(this, 16), 0);
		// 列表监听器
		this.contentListView.setOnListListener(new MyRefreshableListView.OnListListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public BaseAdapter onRefreshInBackground() {
				// Stays null on every failure path, so the list view receives no adapter when the
				// refresh fails.
				FlirtAdapter refreshFlirtAdapter = null;
				// 读取最新flirtreplyid
				int newestId = 0;
				// Index 0 holds the newest reply because refreshed items are prepended there; with
				// an empty list, 0 is sent as the newest id.
				if (FlirtActivity.this.contentListView.lists!=null&&!FlirtActivity.this.contentListView.lists.isEmpty())
					newestId = (Integer) FlirtActivity.this.contentListView.lists.get(0).get("id");
				// 向服务器发送请求
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", FlirtActivity.this.id);
				params.put("newestFlirtReplyId", newestId);
				params.put("reflirtNum", 40);
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "refreshflirtreply", "https://www.app.example/mobile/main");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				// 解析结果
				if (resultJsonObject == null) return refreshFlirtAdapter;
				// numLeft as read by getMoreParamFromJson: -1 aborts, 0 makes the new page get
				// prepended, and any other value makes the new page replace the whole list with
				// paging switched back on.
				final int moreThanRequest = FlirtActivity.this.getMoreParamFromJson(resultJsonObject);
				if (moreThanRequest == -1) return refreshFlirtAdapter;
				// 获得回复总数
				FlirtActivity.this.commentNum = FlirtActivity.this.getCommentNum(
						resultJsonObject);
				if (FlirtActivity.this.commentNum == -1) return refreshFlirtAdapter;
				// newItemNum tells the list view how many items arrived, and it is 0 when parsing
				// yields nothing.
				final ArrayList<HashMap<String, Object>> newlist = FlirtActivity.this.parseFlirtReply(resultJsonObject);
				if (newlist == null 
						|| FlirtActivity.this.contentListView.lists == null) {
					FlirtActivity.this.contentListView.newItemNum = 0;
					return refreshFlirtAdapter;
				}
				FlirtActivity.this.contentListView.newItemNum = 
						newlist.size();
				// The list mutation runs on the UI thread, where the attached adapter reads the
				// same list, rather than in this background callback.
				FlirtActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (moreThanRequest == 0)
							FlirtActivity.this.contentListView.lists.addAll(0, newlist);
						else {
							FlirtActivity.this.contentListView.lists = newlist;
							FlirtActivity.this.contentListView.more = 1;
						}
					}
				});
				// In the replace case newlist is passed directly, because the posted Runnable may
				// not yet have swapped contentListView.lists when this line runs.
				refreshFlirtAdapter = new FlirtAdapter(getApplicationContext(), moreThanRequest == 0 ? FlirtActivity.this.contentListView.lists : newlist, R.layout.specific_reply_item);
				return refreshFlirtAdapter;
			}

			@Override
			public BaseAdapter onMoreInBackground() {
				FlirtAdapter moreFlirtAdapter = null;

				// 向服务器发送请求
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", FlirtActivity.this.id);
				// Pages backwards from the id of the last, oldest item currently shown.
				params.put("lastFlirtReplyId", FlirtActivity.this.contentListView.lists.get(FlirtActivity.this.contentListView.lists.size()-1).get("id"));
				params.put("reflirtNum", 40);
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "readmoreflirtreply", "https://www.app.example/mobile/main");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				//解析结果
				if (resultJsonObject == null) return moreFlirtAdapter;
				// The raw numLeft goes straight into more, including -1 when the field cannot be
				// read.
				FlirtActivity.this.contentListView.more=FlirtActivity.this.getMoreParamFromJson(resultJsonObject);
				final ArrayList<HashMap<String, Object>> newlist=FlirtActivity.this.parseFlirtReply(resultJsonObject);

				// The adapter built below wraps the same list object, so it shows the appended
				// items once this Runnable has run.
				FlirtActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (newlist == null 
								|| FlirtActivity.this.contentListView.lists == null)
							return;
						FlirtActivity.this.contentListView.lists.addAll(newlist);
					}
				});
				moreFlirtAdapter=new FlirtAdapter(getApplicationContext(), FlirtActivity.this.contentListView.lists, R.layout.specific_reply_item);
				return moreFlirtAdapter;
			}

			@Override
			public BaseAdapter onInitInBackground() {
				FlirtAdapter initFlirtAdapter=null;
				
				// 向服务器发送请求
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("email", StaticClass.userInfo.email);
				params.put("password", StaticClass.userInfo.passWord);
				params.put("flirtId", FlirtActivity.this.id);
				params.put("reflirtNum", 40);
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(params, "readflirtreply", "https://www.app.example/mobile/main");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				// 解析结果
				if (resultJsonObject == null) return initFlirtAdapter;
				FlirtActivity.this.contentListView.more=FlirtActivity.this.getMoreParamFromJson(resultJsonObject);
				if (FlirtActivity.this.contentListView.more == -1) return initFlirtAdapter;
				FlirtActivity.this.commentNum = FlirtActivity.this.getCommentNum(resultJsonObject);
				if (FlirtActivity.this.commentNum == -1) return initFlirtAdapter;
				// The old items are cleared, then the reference is replaced by the parse result.
				// If parsing returns null, an empty list is put back so later callbacks still find
				// a list, but no adapter is returned.
				FlirtActivity.this.contentListView.lists.clear();
				FlirtActivity.this.contentListView.lists=FlirtActivity.this.parseFlirtReply(resultJsonObject);
				if (FlirtActivity.this.contentListView.lists == null) {
					FlirtActivity.this.contentListView.lists = new ArrayList<HashMap<String,Object>>();
					return initFlirtAdapter;
				}
				initFlirtAdapter=new FlirtAdapter(getApplicationContext(), FlirtActivity.this.contentListView.lists, R.layout.specific_reply_item);
				return initFlirtAdapter;
			}

			@Override
			public void postInit() {
				// The label is only updated when the count was read; -1 is the failure value
				// checked throughout.
				if (FlirtActivity.this.commentNum != -1 && FlirtActivity.this.commentTextView != null)
					FlirtActivity.this.commentTextView.setText(FlirtActivity.this.commentNum+"条评论");
			}

			@Override
			public void postRefresh() {
				if (FlirtActivity.this.commentNum != -1 && FlirtActivity.this.commentTextView != null)
					FlirtActivity.this.commentTextView.setText(FlirtActivity.this.commentNum+"条评论");
			}

			@Override
			public void postMore() {
			}
			
		});
		// 发送回复按钮监听器
		this.sendImageButtonBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new task instance, since an AsyncTask can be executed only
				// once.
				FlirtActivity.this.new SendFlirtReply().execute();				
			}
		});
		// 列表项点击监听
		this.contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String nickname;
				int toUserId;
				int sex;
				// A tap on the header view gives a null item through the list's header-wrapping
				// adapter, which is why the null check follows.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) FlirtActivity.this.contentListView.getAdapter().getItem(position);
				if (hashMap == null) return;
				toUserId = (Integer) hashMap.get("user_id");
				sex = (Integer) hashMap.get("sex");
				nickname = (String) hashMap.get("random_name");
				// The viewer must be the author, or the tapped reply must be by the author. For
				// example, with author 7, viewer 3 tapping a reply by user 5 is refused, but
				// tapping a reply by 7 goes through.
				if ((StaticClass.userInfo.idInServer != FlirtActivity.this.authorId)
						&& (toUserId != FlirtActivity.this.authorId)) {
					Toast.makeText(FlirtActivity.this.getApplicationContext(), "只有楼主才能发匿名私信", Toast.LENGTH_SHORT).show();
					return;
					}
				// Messaging yourself is refused after the author rule has been checked.
				if (toUserId == StaticClass.userInfo.idInServer) {
					Toast.makeText(FlirtActivity.this.getApplicationContext(), "你自己", Toast.LENGTH_SHORT).show();
					return;
					}
				Intent intent = new Intent(FlirtActivity.this, AMessageInOneFlirtWithOneUserActivity.class);
				intent.putExtra("flirtId", FlirtActivity.this.id);
				intent.putExtra("withUserId", toUserId);
				intent.putExtra("sex", sex);
				intent.putExtra("titleName", nickname);
				// The screen is opened for a result under the anonymous-message request code, and
				// the slide-in animation replaces the default transition.
				FlirtActivity.this.startActivityForResult(intent, ConstantClass.ANONYMOUS_MESSAGE_ON_ONE_FLIRT_WITH_ONE_USER);
				FlirtActivity.this.overridePendingTransition(R.anim.enter_from_right_animation, 
			    		R.anim.exit_fade_below);
			}
		});
		this.contentListView.setFooterTextColor(Color.BLACK);
	}

	/**
	 * Caches one row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		public ImageView avatarImageView;
		public MyTextView nameAndContentTextView;
		public TextView timeAndLocationTextView;
	}
	
	/**
	 * Inflates the post header, fills it from intent extras and attaches it to the list. A missing
	 * "id" or "authorId" extra finishes the activity with RESULT_CANCELED.
	 */
	private void parseIntentAndSetHeader() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View headerView = inflater.inflate(R.layout.feeling_ask_flirt_header, null);
		if (headerView == null) return;
		ImageView avatarImageView = (ImageView) headerView.findViewById(R.id.avatarImageView);
		TextView nameTextView = (TextView) headerView.findViewById(R.id.nameTextView);
		TextView timeAndLocationTextView = (TextView) headerView.findViewById(R.id.timeAndLocationTextView);
		// Kept in the inherited field so that postInit and postRefresh can later rewrite the reply
		// count.
		commentTextView = (TextView) headerView.findViewById(R.id.commentTextView);
		MyTextView contentTextView = (MyTextView) headerView.findViewById(R.id.contentTextView);
		// The header is added here, before onCreate calls initListView.
		if (this.contentListView != null) this.contentListView.addHeaderView(headerView);
		
		Intent intent = this.getIntent();
		if (intent == null) return;
		this.id = intent.getIntExtra("id", -1);
		if (this.id == -1) {
			FlirtActivity.this.setResult(RESULT_CANCELED);
			FlirtActivity.this.finish();
		}
		this.authorId = intent.getIntExtra("authorId", -1);
		if (this.authorId == -1) {
			FlirtActivity.this.setResult(RESULT_CANCELED);
			FlirtActivity.this.finish();
		}
		// The header and title always show the fixed author label, never a name from the intent.
		String userName = "楼主";
		nameTextView.setText(userName);
		this.titleNameTextView.setText(userName);
		timeAndLocationTextView.setText(intent.getStringExtra("time")+" · "+intent.getStringExtra("location"));
		// The starting count comes from the intent, with 0 as the default, until a load replaces
		// it.
		commentTextView.setText(intent.getIntExtra("commentNum", 0)+"条评论");
		contentTextView.setText(smileyParser.addSmileySpans(intent.getStringExtra("content"), 24));
		imageDownLoader.addNewMission(replyAvatarImageView,null);
		this.sex = intent.getIntExtra("sex", 0);
		if (this.sex == 0)
			avatarImageView.setImageResource(R.drawable.mr_image);
		else
			avatarImageView.setImageResource(R.drawable.miss_image);
		// Tapping the header messages the author directly with the same extras a reply tap sends,
		// unless the viewer is the author.
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FlirtActivity.this.authorId == StaticClass.userInfo.idInServer) {
					Toast.makeText(FlirtActivity.this.getApplicationContext(), "你自己", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(FlirtActivity.this, AMessageInOneFlirtWithOneUserActivity.class);
				intent.putExtra("flirtId", FlirtActivity.this.id);
				intent.putExtra("withUserId", FlirtActivity.this.authorId);
				intent.putExtra("sex", FlirtActivity.this.sex);
				intent.putExtra("titleName","楼主");
				FlirtActivity.this.startActivityForResult(intent, ConstantClass.ANONYMOUS_MESSAGE_ON_ONE_FLIRT_WITH_ONE_USER);
				FlirtActivity.this.overridePendingTransition(R.anim.enter_from_right_animation, 
			    		R.anim.exit_fade_below);
			}
		});
	}
	/**
	 * 解析从服务器读回的JSONObject，取其中的flirtreply字段，结果保存在HashMap中
	 * @param jsonObject 要解析的JSONObject
	 * @return 解析后得到的HashMap的ArrayList<HashMap>，返回null表示解析错误或没有数据
	 */
	private ArrayList<HashMap<String, Object>> parseFlirtReply(JSONObject jsonObject) {
		// Builds one map per reply object, keeping only the known keys. id, user_id and sex are
		// stored as ints, time is turned into display text with Constants.getTimeString, and
		// device_id gets a prefix. An element that throws is dropped whole by the inner catch, and
		// elements that yield an empty map are skipped. The method returns null when "flirtreply"
		// is missing or no item survives.
		ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();

		String keyString; 
		String valueString;
		JSONObject tempObject;
		HashMap<String, Object> map;
		int id;
		int user_id;
		int sex;
		Iterator<String> iterator;
		try {
			JSONArray jsonArray=jsonObject.getJSONArray("flirtreply");
			for (int i=0;i<jsonArray.length();i++) 
				try {
					tempObject=jsonArray.getJSONObject(i);
					map=new HashMap<String, Object>();
					iterator=tempObject.keys();
					while (iterator.hasNext()) {
						keyString=iterator.next();
						if (keyString.equals("id")) {
							id=tempObject.getInt(keyString);
							map.put(keyString, id);
							continue;
						}
						if (keyString.equals("user_id")) {
							user_id=tempObject.getInt(keyString);
							map.put(keyString, user_id);
							continue;
						}
						if (keyString.equals("sex")) {
							sex=tempObject.getInt(keyString);
							map.put(keyString,sex);
						}
						if (keyString.equals("location")) {
							valueString=tempObject.getString(keyString);
							map.put(keyString,valueString);
							continue;
						}
						if (keyString.equals("random_name")) {
							valueString=tempObject.getString(keyString);
							map.put(keyString,valueString);
							continue;
						}
						if (keyString.equals("device_id")) {
							valueString=tempObject.getString(keyString);
							map.put(keyString, "来自: "+valueString);
							continue;
						}
						if (keyString.equals("time")) {
							long time = tempObject.getLong(keyString);
							valueString = Constants.getTimeString(time);
							map.put(keyString,valueString);
							continue;
						}
						if (keyString.equals("content")) {
							valueString=tempObject.getString(keyString);
							map.put(keyString,valueString);
							continue;
						}


					}
					if (!map.isEmpty())
						listItem.add(map);
				}
			catch (Exception e1) {
			}
			if (listItem.size()>0)
				return listItem;
		} catch (JSONException e) {
			Log.v("脉动回复主页面", "无法解析JSON字符窜！");
		}
		return null;
	}
	/**
	 * 从JSONObject中读取numLeft字段
	 * @param jsonObject  目标JSONObject
	 * @return numLeft的值，读取失败时返回-1
	 */
	private int getMoreParamFromJson(JSONObject jsonObject) {
		// Returns numLeft, or -1 when the key is missing or is not an int.
		int moreParam=-1;
		try {
			moreParam=jsonObject.getInt("numLeft");
		} catch (JSONException e2) {
			Log.v("脉动主页面", "读取more失败！");
		}
		return moreParam;
	}
	/**
	 * Draws reply rows from a list it holds by reference, so edits made to contentListView.lists
	 * show up on the next redraw; item ids are just positions.
	 */
	class FlirtAdapter extends BaseAdapter{
		
		private ViewHolder viewHolder;
		private ArrayList<HashMap<String, Object>> list;
		private Context context;
		private LayoutInflater inflater;
		private int layoutId;
		
		
		public FlirtAdapter(Context context,ArrayList<HashMap<String, Object>> data,int res) {
			this.context=context;
			this.list=data;
			this.inflater=LayoutInflater.from(context);
			this.layoutId=res;
			
		}
		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list!=null?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(layoutId, null);
				viewHolder.avatarImageView=(ImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.nameAndContentTextView=(MyTextView) convertView.findViewById(R.id.nameAndContentTextView);
				viewHolder.timeAndLocationTextView=(TextView) convertView.findViewById(R.id.timeAndLocationTextView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}

			int sex = (Integer) list.get(position).get("sex");
			if (sex == 0)
				viewHolder.avatarImageView.setImageResource(R.drawable.mr_image);
			else
				viewHolder.avatarImageView.setImageResource(R.drawable.miss_image);
			String userName = (String) list.get(position).get("random_name");
			String content = (String) list.get(position).get("content");
			// The name is coloured from index 0 to its length, so "Ann hi" colours its first 3
			// characters; smiley spans are added afterwards at size 24.
			SpannableStringBuilder combinedStringBuilder = new SpannableStringBuilder(userName+" "+content);
			combinedStringBuilder.setSpan(new ForegroundColorSpan(0xff0099cc), 0, userName.length(), 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.nameAndContentTextView.setText(FlirtActivity.this.smileyParser.addSmileySpans(combinedStringBuilder, 24));
			String time = (String) list.get(position).get("time");
			viewHolder.timeAndLocationTextView.setText(time);
			return convertView;
		}

	}
	
	/**
	 * Sends the typed reply. doInBackground returns -1 for empty input, 0 for a network or JSON
	 * failure, and otherwise the server's "state", where only 1 counts as success.
	 */
	class SendFlirtReply extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FlirtActivity.this.showProgressbarBottom();
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected Integer doInBackground(Void... params) {
			int stateValue = 0;
			String content = FlirtActivity.this.contentEditText.getText().toString();
			// Returns before any request is made when the input box is empty.
			if (TextUtils.isEmpty(content)) return -1;
			Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("idInServer", StaticClass.userInfo.idInServer);
			requestParams.put("flirtId", FlirtActivity.this.id);
			requestParams.put("content", content);
			requestParams.put("email", StaticClass.userInfo.email);
			requestParams.put("password", StaticClass.userInfo.passWord);
			ResultFromServer resultFromServer = HttpManagerClass.postHttp(requestParams, "sendflirtreply", "https://www.app.example/mobile/main");
			JSONObject resultJsonObject = resultFromServer.resultJsonObject;
			if (resultJsonObject == null) return 0;
			try {
				stateValue = resultJsonObject.getInt("state");
			} catch (JSONException e) {
				return 0;
			}
			return stateValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			FlirtActivity.this.hideProgressbarBottom();
			if (result.intValue() == 1) {
				Toast.makeText(FlirtActivity.this.getApplicationContext(), "发送成功！", Toast.LENGTH_SHORT).show();
				// On success the input is cleared and the keyboard and emotion panel are hidden
				// before refreshAfterReply reloads the list.
				FlirtActivity.this.contentEditText.setText("");
				FlirtActivity.this.hideSoftKeyboard();
				FlirtActivity.this.emotionRelativeLayout.setVisibility(View.GONE);
				FlirtActivity.this.replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				FlirtActivity.this.contentListView.refreshAfterReply();
			} else
				Toast.makeText(FlirtActivity.this.getApplicationContext(), "发送失败！", Toast.LENGTH_SHORT).show();
		}

		
	}

}
