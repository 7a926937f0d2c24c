// Stand-in for the Umeng feedback SDK: a plain dialog whose submitted text is kept on the device.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {
	// every submitted feedback, oldest first
	public static final List<Feedback> SUBMITTED = Collections.synchronizedList(new ArrayList<Feedback>());

	private static boolean goBackButtonVisible;
	private static FeedBackListener feedBackListener;
	private static Map<String, String> remarkMap;
	private static Map<String, String> contactMap;

	public static class Feedback {
		public final String content;
		public final Map<String, String> remarkMap;
		public final Map<String, String> contactMap;

		Feedback(String content, Map<String, String> remarkMap, Map<String, String> contactMap) {
			this.content = content;
			this.remarkMap = remarkMap;
			this.contactMap = contactMap;
		}
	}

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void setFeedBackListener(FeedBackListener listener) {
		feedBackListener = listener;
	}

	public static void setRemarkMap(Map<String, String> map) {
		remarkMap = map;
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final EditText editText = new EditText(activity);
		editText.setHint("请输入您的意见和建议");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("意见反馈");
		builder.setView(editText);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = editText.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(activity, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (feedBackListener != null) {
					feedBackListener.onSubmitFB(activity);
				}
				SUBMITTED.add(new Feedback(content, remarkMap, contactMap));
				Toast.makeText(activity, "反馈已提交，谢谢", Toast.LENGTH_SHORT).show();
			}
		});
		if (goBackButtonVisible) {
			builder.setNegativeButton("返回", null);
		}
		builder.show();
	}
}
