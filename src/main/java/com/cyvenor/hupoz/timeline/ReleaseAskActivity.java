/*
 * Posts a question from the current user together with their campus and last known coordinates.
 * resourseMap sets the title and hint and wires the send button to a fresh Send task.
 * doInBackground builds the request from the shared login, campus and position fields in
 * StaticClass, then returns -1 for empty text, 0 for no reply or unreadable JSON, and otherwise
 * the state nested in the reply's result object. onPostExecute shows a toast and, only on 1,
 * shares the text to other networks, resets the emotion icon and finishes with RESULT_OK.
 */
package com.cyvenor.hupoz.timeline;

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
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class ReleaseAskActivity extends ReleaseSpecificActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourseMap();
	}

	@Override
	protected void resourseMap() {
		super.resourseMap();
		titleNameTextView.setText("提问");
		contentEditText.setHint("有什么问题尽管问吧^^");
		replyImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("email", StaticClass.userInfo.email);
			params.put("password", StaticClass.userInfo.passWord);
			params.put("uid", StaticClass.userInfo.idInServer);
			params.put("cid", StaticClass.campuseId);

			// Coordinates go as a nested JSON object, with x holding latitude and y holding
			// longitude.
			Map<String, Object> location = new HashMap<String, Object>();
			location.put("x", StaticClass.latitude);
			location.put("y", StaticClass.longitude);

			JSONObject jsonObject = new JSONObject(location);
			params.put("location", jsonObject);

			String content = contentEditText.getText().toString();
			// The map is filled before this check, but empty text still returns -1 without any
			// request.
			if (TextUtils.isEmpty(content)) {
				return -1;
			} else {
				params.put("content", content);
				// jsonPostHttp yields the parsed reply itself, which is expected to look like
				// {"result":{"state":n}}.
				jsonObject = HttpManagerClass.jsonPostHttp(params, "askAdd",
						"https://www.campus.example/mobile/ask/add");
				if (jsonObject == null) {
					return 0;
				} else {
					Integer state;
					try {
						// A missing result or state throws JSONException, which is mapped to 0
						// below.
						JSONObject result = jsonObject.getJSONObject("result");
						if (result == null) {
							state = 0;
						} else {
							state = result.getInt("state");
						}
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
			// Only code 1 closes the screen; -1 and 0 leave the text in place so the user can
			// retry.
			if (result == -1) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (result == 0) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				// Sharing runs before finish, while the content is still in the text box.
				shareTextToOtherSns();
				hideSoftKeyboard();
				emotionImageButton
						.setImageResource(R.drawable.emotion_icon_in_release);
				setResult(RESULT_OK);
				finish();
			}
		}

	}
}
