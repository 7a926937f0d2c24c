/*
 * Lets the user write a private message for a post and send it to the server. onCreate reads the
 * intent extras first, then resourseMap builds the inherited screen, hides the share buttons and
 * wires the send button. Each tap starts a Send task that reads the text box, posts it with the
 * stored login, and reduces the reply to a code: -1 for empty text, 0 for failure, otherwise the
 * server's state. onPostExecute turns that code into a toast and, on 1, closes the screen with
 * RESULT_OK.
 */
package com.cyvenor.hupoz.timeline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.ReleaseSpecificActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

/*
 * 发布一条悄悄话 传过来的intent参数：1)id；2)toUserId；3)toUserName
 */
public class ReleaseAMessageActivity extends ReleaseSpecificActivity {
	/**
	 * Post id from the intent, sent to the server as flirtId; -1 means the extra was absent.
	 */
	private int id;
	private int toUserId;
	/**
	 * Null when the extra is absent; only used for the title.
	 */
	private String toUserName;
	private int authorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before resourseMap, which reads toUserName to set the title.
		parseIntent();
		resourseMap();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getIntExtra("id", -1);
			toUserId = intent.getIntExtra("toUserId", -1);
			toUserName = intent.getStringExtra("toUserName");
			// finish() only schedules closing, so onCreate still goes on to resourseMap
			// afterwards.
			if (id == -1 || toUserId == -1) {
				finish();
			}
		}

	}

	@Override
	protected void resourseMap() {
		super.resourseMap();
		hideSnsButtons();
		// A null or empty name leaves the title blank.
		if (!TextUtils.isEmpty(toUserName)) {
			titleNameTextView.setText(toUserName);
		} else {
			titleNameTextView.setText("");
		}

		replyImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task per tap, since an AsyncTask instance can only be executed once.
				new Send().execute();
			}
		});

	}

	private class Send extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressbarInTitle();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			String content = contentEditText.getText().toString();
			// -1 is reserved for empty text and is returned before any request is made.
			if (TextUtils.isEmpty(content)) {
				return -1;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("email", StaticClass.userInfo.email);
				map.put("password", StaticClass.userInfo.passWord);
				map.put("content", content);
				map.put("flirtId", id);
				map.put("toUserId", toUserId);
				ResultFromServer rfs = HttpManagerClass.postHttp(map, "addAMsg",
						"https://www.campus.example/mobile/amsg");
				JSONObject jsonObject = rfs.resultJsonObject;
				// No parsed reply counts as failure, code 0.
				if (jsonObject == null) {
					return 0;
				} else {
					Integer state;
					try {
						// A missing or non-integer state also counts as failure.
						state = jsonObject.getInt("state");
					} catch (JSONException e) {
						state = 0;
					}
					return state;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressbarInTitle();
			// Codes other than -1, 0 and 1 show nothing and keep the screen open.
			if (result == -1) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (result == 0) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				hideSoftKeyboard();
				// RESULT_OK tells the calling screen the message was sent.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
