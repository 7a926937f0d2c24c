/*
 * Base activity for the posting screens. It forwards resume and pause to the analytics agent,
 * animates its own close, and gives subclasses helpers to share text, or a photo with text,
 * through UMSnsService. A share call first checks the flag field for its target. It then hands the
 * text, with a target-specific sign-off appended, to an AsyncTask that posts it in the background
 * and shows a toast on failure. The flags are plain fields, and the getters read matching values
 * from the private "platform_enabled" preferences that the save methods write, along with account
 * names. Keyboard and delete-key helpers act on the focused view or on a given field.
 */
package com.cyvenor.hupoz.constant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.ByteArrayOutputStream;

import cyvenor.hupoz.R;

/**
 * 发布界面的基类
 */
public class ReleaseBaseActivity extends Activity {

	/**
	 * Per-target switches read by shareText and sharePhotoAndText. They start false, so nothing is
	 * shared to SINA, TENC or RENR until a subclass sets them, for example from the preference
	 * getters.
	 */
	public boolean xinlangWeiBoEnabled;    //微博
	public boolean tengxunWeiBoEnabled;
	public boolean renrenWangEnabled;

	public String weiboContentString;
 	public SmileyParser smileyParser;
	public String tokenSina;
	/**
	 * Built lazily by showWaitingDialog and cleared by hideWaitingDialog, so each show after a
	 * hide creates a dialog bound to the new task.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 关闭Activity动画类型
	 */
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the retain/exit_to_bottom pair replaces the default close
		// transition.
		overridePendingTransition(R.anim.retain, R.anim.exit_to_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent sees each visible period.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
 	}

	/**
	 * 分享文本
	 */
	protected void shareText(String content, SHARE_TO type) {
		// Targets other than the three checked keep this true and are always attempted. Example:
		// with xinlangWeiBoEnabled false, shareText("hi", SINA) returns with no toast and no
		// request.
		boolean enabled = true;
		if (type == SHARE_TO.SINA) {
			enabled = xinlangWeiBoEnabled;
		} else if (type == SHARE_TO.TENC) {
			enabled = tengxunWeiBoEnabled;
		} else if (type == SHARE_TO.RENR) {
			enabled = renrenWangEnabled;
		}
		if (enabled) {
			// The empty check runs only for enabled targets and before the sign-off is appended,
			// so null or empty content is refused even though the posted text would not be empty.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			new ShareText(type, content).execute();
 		}
	}

	class ShareText extends AsyncTask<Void, Void, RETURN_STATUS> {

		private String content;
		private SHARE_TO type;

		public ShareText(SHARE_TO type, String content) {
			this.type = type;

			// Appends the sign-off that matches the target; any other target posts the text
			// unchanged.
			if (type == SHARE_TO.SINA) {
				this.content = content + " // 分享自 @示例应用 http://www.sampleapp.example";
			} else if (type == SHARE_TO.TENC) {
				this.content = content + " // 分享自 @demoaccount http://www.sampleapp.example";
			} else if (type == SHARE_TO.RENR) {
				this.content = content + " // 分享自 @示例应用(100000001) - http://www.sampleapp.example";
			} else {
				this.content = content;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
 		}

		@Override
		protected RETURN_STATUS doInBackground(Void... params) {
			RETURN_STATUS status;
			try {
				// Runs off the UI thread because update posts over the network; the status goes on
				// to onPostExecute.
				status = UMSnsService.update(ReleaseBaseActivity.this, type, content);
			} catch (UMSNSException e) {
				// A thrown UMSNSException becomes NETWORK_UNAVAILABLE, so onPostExecute reports it
				// like any other non-UPDATED status.
				status = RETURN_STATUS.NETWORK_UNAVAILABLE;
			}
			return status;
		}

		@Override
		protected void onPostExecute(RETURN_STATUS result) {
			super.onPostExecute(result);
			// Only failures are shown; an UPDATED result stays silent.
			if (result != RETURN_STATUS.UPDATED) {
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}
  		}

	 }

	/**
	 * 分享图文
	 */
	protected void sharePhotoAndText(Bitmap photo, String content, SHARE_TO type) {
		boolean enabled = true;
		if (type == SHARE_TO.SINA) {
			enabled = xinlangWeiBoEnabled;
		} else if (type == SHARE_TO.TENC) {
			enabled = tengxunWeiBoEnabled;
		} else if (type == SHARE_TO.RENR) {
			enabled = renrenWangEnabled;
		}
		if (enabled) {
			// A missing photo ends the call silently, with no toast; unlike shareText, this method
			// does not check the content.
			if (photo == null) {
				return;
			}
			new SharePhotoAndText(type, content, photo).execute();
		}
	}

	class SharePhotoAndText extends AsyncTask<Void, Void, RETURN_STATUS> {

		private Bitmap photo;
		private String content;
		private SHARE_TO type;

		public SharePhotoAndText(SHARE_TO type, String content, Bitmap photo) {
			this.type = type;
			this.photo = photo;

			if (type == SHARE_TO.SINA) {
				this.content = content + " // 分享自 @示例应用 http://www.sampleapp.example";
			} else if (type == SHARE_TO.TENC) {
				this.content = content + " // 分享自 @demoaccount http://www.sampleapp.example";
			} else if (type == SHARE_TO.RENR) {
				this.content = content + " // 分享自 @示例应用(100000001) - http://www.sampleapp.example";
			} else {
				this.content = content;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
 		}

		@Override
		protected RETURN_STATUS doInBackground(Void... params) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the JPEG at full quality, and compressing here in the background
			// keeps a large bitmap from stalling the UI thread.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			RETURN_STATUS status;
			try {
				status = UMSnsService.update(ReleaseBaseActivity.this, type, content, data);
			} catch (UMSNSException e) {
				status = RETURN_STATUS.NETWORK_UNAVAILABLE;
			}
			return status;
		}

		@Override
		protected void onPostExecute(RETURN_STATUS result) {
			super.onPostExecute(result);
			if (result != RETURN_STATUS.UPDATED) {
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}
 			// Drops the task's hold on the bitmap once the result is handled.
 			photo = null;
		}

	}

	/**
	 * 显示等待分享dialog
	 */
	@SuppressWarnings("rawtypes")
	private void showWaitingDialog(final AsyncTask task) {
		// The dialog and its cancel listener are built only when none exists, so the listener
		// keeps the task passed on that first call until hideWaitingDialog clears the field.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ReleaseBaseActivity.this);
			progressDialog.setMessage("正在分享...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with the back key, interrupts the task
					// unless it has already finished.
					if (task != null && task.getStatus() != Status.FINISHED) {
						task.cancel(true);
					}
				}

			});
		}
		progressDialog.show();
	}

	private void hideWaitingDialog() {
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * 获取微博分享状态
	 */
	protected boolean getXinlangWeiBoStatus() {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		// All getters and save methods share the private "platform_enabled" file. An unset key
		// reads as false, so a target stays off until it is saved as on.
		return preferences.getBoolean("xinlang_weibo", false);
	}

	/**
	 * 获取微博分享状态
	 */
	protected boolean getTengxunWeiBoStatus() {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		return preferences.getBoolean("tengxun_weibo", false);
	}

	/**
	 * 获取人人网分享状态
	 */
	protected boolean getRenrenWangStatus() {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		return preferences.getBoolean("renren_wang", false);
	}

	/**
	 * 保存新浪微博分享状态
	 */
	protected void saveXinlangWeiBoStatus(boolean status) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("xinlang_weibo", status);
		// commit writes synchronously, so the new value is on disk before the method returns.
		editor.commit();
	}

	/**
	 * 保存人人网分享状态
	 */
	protected void saveRenrenWangStatus(boolean status) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("renren_wang", status);
		editor.commit();
	}


	/**
	 * 保存腾讯微博分享状态
	 */
	protected void saveTengxunWeiBoStatus(boolean status) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("tengxun_weibo", status);
		editor.commit();
	}

	/**
	 * 保存新浪微博帐号
	 */
	protected void saveXinlangWeiBoAccount(String account) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// A null or empty account is stored as an empty string, so the key is written on every
		// call and any earlier account is overwritten.
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_xinlang_weibo", account);
		} else {
			editor.putString("account_xinlang_weibo", "");
		}
		editor.commit();
	}

	/**
	 * 保存腾讯微博帐号
	 */
	protected void saveTengxunWeiBoAccount(String account) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_tengxun_weibo", account);
		} else {
			editor.putString("account_tengxun_weibo", "");
		}
		editor.commit();
	}

	/**
	 * 保存人人网帐号
	 */
	protected void saveRenrenWangAccount(String account) {
		SharedPreferences preferences = this.getSharedPreferences("platform_enabled", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_renren_wang", account);
		} else {
			editor.putString("account_renren_wang", "");
		}
		editor.commit();
	}

	/**
	 * 模拟按下删除键
	 */
	protected void deleteText(EditText editText) {
		// Builds a bare key event with no timing or repeat data.
		int action = KeyEvent.ACTION_DOWN;
		final int key = KeyEvent.KEYCODE_DEL;
		// Only a key-down event is sent, straight to the given field.
		editText.dispatchKeyEvent(new KeyEvent(action, key));
	}

	/**
	 * 隐藏软键盘
	 */
	protected  void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; with no
			// focused view nothing is hidden.
			imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 */
	protected  void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		// Shown for the focused field, and left shown when it already is.
		if (focused != null) {
			// Flag 0 asks for a plain, non-forced show; with no focused view the call is skipped.
			imm.showSoftInput(focused, 0);
		}
	}

}
