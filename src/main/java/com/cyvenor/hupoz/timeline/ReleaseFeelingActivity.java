/*
 * Publishes a short text post tagged with the user, campus, device and current coordinates.
 * resourseMap sets the title and hint and hooks the send button to a new Send task. The task
 * returns -1 for empty text, 0 when the reply has no JSON or no integer state, and otherwise the
 * top-level state from the server. onPostExecute reports the code in a toast; on 1 it also shares
 * the text to other networks, resets the emotion icon and finishes with RESULT_OK.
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
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class ReleaseFeelingActivity extends ReleaseSpecificActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourseMap();
	}

	@Override
	protected void resourseMap() {
		super.resourseMap();
		titleNameTextView.setText("分享");
		contentEditText.setHint("这个家伙很懒，神马都木有说");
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
			// Read in the task before any request; empty text yields -1.
			String content = contentEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				return -1;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("email", StaticClass.userInfo.email);
				map.put("password", StaticClass.userInfo.passWord);
				map.put("user_id", StaticClass.userInfo.idInServer);
				map.put("campus_id", StaticClass.campuseId);
				map.put("device", StaticClass.ct);
				// Location is nested as a JSON object: x is latitude, y is longitude.
				Map<String, Object> location = new HashMap<String, Object>();
				location.put("x", StaticClass.latitude);
				location.put("y", StaticClass.longitude);
				JSONObject jsonObject = new JSONObject(location);
				map.put("location", jsonObject);
				// Photo and title are always sent empty, so only the text content comes from this
				// screen.
				map.put("photo_url", "");
				map.put("title", "");
				map.put("content", content);
				ResultFromServer rfs = HttpManagerClass.postHttp(map,
						"sendimpulse", "https://www.campus.example/mobile/impulse");
				// The parsed reply is reused in the same variable; null means no usable reply and
				// gives 0.
				jsonObject = rfs.resultJsonObject;
				if (jsonObject == null) {
					return 0;
				} else {
					Integer state;
					try {
						// A missing or non-integer state is treated as failure (0).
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
			// Codes outside -1, 0 and 1 show no toast and keep the screen open.
			if (result == -1) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (result == 0) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				// Shared only after the server confirms with 1, and before finish closes the
				// screen.
				shareTextToOtherSns();
				hideSoftKeyboard();
				emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
