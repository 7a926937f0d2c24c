/*
 * Posts an anonymous confession with the user's campus, sex, device and coordinates. The hint
 * tells the user that both sides' details are hidden. resourseMap sets the title and hint, hides
 * the share buttons and wires the send button to a new Send task. Unlike the other post screens,
 * the task does not parse JSON itself: it returns -1 for empty text, 0 when there is no result,
 * and otherwise the dataStatus from ResultFromServer. onPostExecute shows a toast and, on 1,
 * closes with RESULT_OK.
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

import org.json.JSONObject;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class ReleaseFlirtActivity extends ReleaseSpecificActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourseMap();
	}

	@Override
	protected void resourseMap() {
		super.resourseMap();

		titleNameTextView.setText("表白");
		contentEditText
				.setHint("邂逅时间、地点，Ta的样貌，你想对Ta说...（你和回复者信息自动隐藏,系统随机分配水果名）");
		// Hidden here, and success does not share to other networks, which keeps the post private.
		hideSnsButtons();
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
			String content = contentEditText.getText().toString();
			// -1 marks empty text and skips the request entirely.
			if (TextUtils.isEmpty(content)) {
				return -1;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// meetTime, desc and meetLocation are always sent empty and hair is always 0; only
				// content, sex, campus, device and location vary.
				map.put("meetTime", "");
				map.put("desc", "");
				map.put("campusId", StaticClass.campuseId);
				map.put("sex", StaticClass.userInfo.sex);
				map.put("hair", 0);
				map.put("email", StaticClass.userInfo.email);
				map.put("password", StaticClass.userInfo.passWord);
				map.put("content", content);
				map.put("device_id", StaticClass.ct);
				map.put("meetLocation", "");
				// The value type is Double here, so JSONObject receives the raw coordinate values,
				// with x as latitude and y as longitude.
				Map<String, Double> location = new HashMap<String, Double>();
				location.put("x", StaticClass.latitude);
				location.put("y", StaticClass.longitude);
				JSONObject jsonObject = new JSONObject(location);
				map.put("location", jsonObject);
				ResultFromServer rfs = HttpManagerClass.postHttp(map,
						"sendflirt", "https://www.campus.example/mobile/flirt");
				// A null result counts as failure (0); otherwise dataStatus is passed through
				// unchanged, so only a value of 1 counts as success.
				if (rfs == null) {
					return 0;
				} else {
					return rfs.dataStatus;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressbarInTitle();
			// Any code other than -1, 0 or 1 shows nothing and leaves the screen open.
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
				emotionImageButton
						.setImageResource(R.drawable.emotion_icon_in_release);
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
