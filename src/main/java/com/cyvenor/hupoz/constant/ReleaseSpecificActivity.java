/*
 * Base for the compose screens. It binds the shared layout, the emotion panel and three sharing
 * toggles, using base-class helpers for the share flags, their storage, sharing calls, text
 * deletion and the soft keyboard. Subclasses must call resourseMap after onCreate, because every
 * view field stays null until then and the key, progress and share methods use them. Tapping a
 * share icon either starts that platform's OAuth flow or flips its flag, and the icon is redrawn
 * after each change. A first successful authorization also fetches the account nickname on a
 * background task.
 */
package com.cyvenor.hupoz.constant;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import cyvenor.hupoz.R;

/**
 * 发布界面(表白,分享,提问,悄悄话)的基类, 子类在onCreate中调用resourseMap()
 */
public class ReleaseSpecificActivity extends ReleaseBaseActivity {

	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;
	public ProgressBar progressBarInTitle;
	public EditText contentEditText;
	public ImageView photoImageView;
	public ImageButton sinaImageButton;
	public ImageButton qqImageButton;
	public ImageButton renrenImageButton;
	public TextView numTextView;
	public ImageButton emotionImageButton;
	public RelativeLayout emotionRelativeLayout;
	public ImageButton deleteEmotionImageButton;
	public GridView emotionGridView;
	public RadioGroup radioGroup;
	public RadioButton radioButton0;
	public RadioButton radioButton1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the layout here lets a subclass's resourseMap find the views as soon as
		// super.onCreate returns.
		setContentView(R.layout.release_activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the three flags back through the base class each time the activity is destroyed.
		saveShareStatus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//用于点击物理返回键改变表情键盘显示
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Resets the toggle icon on every back press, even when the panel is already closed.
			emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
			if (emotionRelativeLayout.isShown()) {
				emotionRelativeLayout.setVisibility(View.GONE);
				// Consuming the down event makes the first back press only close the panel; with
				// the panel closed, the event falls through to normal handling.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected void resourseMap() {
		// The parser must exist before the grid adapter below reads itemsList0. init builds a new
		// instance, so baseIndexOfEmotion restarts at 0 and matches the first page shown.
		SmileyParser.init(this);
		smileyParser = SmileyParser.getInstance();
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		progressBarInTitle = (ProgressBar) findViewById(R.id.progressBarInTitle);
		contentEditText = (EditText) findViewById(R.id.contentEditText);
		photoImageView = (ImageView) findViewById(R.id.photoImageView);
		sinaImageButton = (ImageButton) findViewById(R.id.sinaImageButton);
		qqImageButton = (ImageButton) findViewById(R.id.qqImageButton);
		renrenImageButton = (ImageButton) findViewById(R.id.renrenImageButton);
		numTextView = (TextView) findViewById(R.id.numTextView);
		emotionImageButton = (ImageButton) findViewById(R.id.emotionImageButton);
		emotionRelativeLayout = (RelativeLayout) findViewById(R.id.emotionRelativeLayout);
		deleteEmotionImageButton = (ImageButton) findViewById(R.id.deleteEmotionImageButton);
		emotionGridView = (GridView) findViewById(R.id.emotionGridView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);

		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emotionRelativeLayout.isShown()) {
					emotionRelativeLayout.setVisibility(View.GONE);
				}
				emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
				// false leaves the touch to the EditText, so it still places the cursor and brings
				// up the keyboard.
				return false;
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton0.getId()) {
					// The base index must match the page the grid shows. 90 is the length of the
					// first page, so position 3 on the second page maps to emotion 93.
					smileyParser.baseIndexOfEmotion = 0;
					emotionGridView.setAdapter(new SimpleAdapter(ReleaseSpecificActivity.this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
				} else if (checkedId == radioButton1.getId()) {
					smileyParser.baseIndexOfEmotion = 90;
					emotionGridView.setAdapter(new SimpleAdapter(ReleaseSpecificActivity.this, smileyParser.itemsList1, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
				}
			}
		});

		deleteEmotionImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteText is only called while the field holds focus.
				if (contentEditText.hasFocus()) {
					deleteText(contentEditText);
				}
			}
		});

		// The grid starts on the first page, matching baseIndexOfEmotion 0 from the fresh parser.
		emotionGridView.setAdapter(new SimpleAdapter(this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
		emotionImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between the emotion panel and the soft keyboard, and swaps the button
				// icon to show the other choice.
				if (!emotionRelativeLayout.isShown()) {
					emotionImageButton.setImageResource(R.drawable.keyboard_icon_in_release);
					emotionRelativeLayout.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
				} else {
					emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
					emotionRelativeLayout.setVisibility(View.GONE);
					showSoftKeyboard();
				}
			}
		});

		emotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts at the field's selection; 24 is the emotion size in dp.
				smileyParser.insertEmotionIcon(position, contentEditText, 24);
			}
		});

		sinaImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each of the three buttons goes through authorizeToPlatform with its own
				// platform.
				authorizeToPlatform(UMSnsService.SHARE_TO.SINA);
			}
		});
		qqImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				authorizeToPlatform(UMSnsService.SHARE_TO.TENC);
			}
		});
		renrenImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				authorizeToPlatform(UMSnsService.SHARE_TO.RENR);
			}
		});

		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The title-bar back button reports RESULT_CANCELED before closing.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Constants.editTextWatch(contentEditText, numTextView, 140);
		// Runs last, after the share buttons are bound, because the icon helpers draw onto them.
		setShareIcon();
	}

	protected void showProgressbarInTitle() {
		// Swaps the reply button for the spinner; dismissProgressbarInTitle restores the pair.
		progressBarInTitle.setVisibility(View.VISIBLE);
		replyImageButton.setVisibility(View.GONE);
	}

	protected void dismissProgressbarInTitle() {
		progressBarInTitle.setVisibility(View.GONE);
		replyImageButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 表白和悄悄话不分享到其它网站
	 */
	protected void hideSnsButtons() {
		// Only hides the buttons; the share flags keep their values and are still saved in
		// onDestroy.
		sinaImageButton.setVisibility(View.GONE);
		qqImageButton.setVisibility(View.GONE);
		renrenImageButton.setVisibility(View.GONE);
	}

	protected void shareTextToOtherSns() {
		// No flag check happens here: the text is read once, and each of the three platforms gets
		// a shareText call whatever its toggle state.
		String content = contentEditText.getText().toString();
		shareText(content, UMSnsService.SHARE_TO.SINA);
		shareText(content, UMSnsService.SHARE_TO.TENC);
		shareText(content, UMSnsService.SHARE_TO.RENR);
	}

	protected void sharePhotoAndTextToOtherSns(Bitmap photo) {
		// Same pattern as shareTextToOtherSns, with the photo passed along in each of the three
		// calls.
		String content = contentEditText.getText().toString();
		sharePhotoAndText(photo, content, UMSnsService.SHARE_TO.SINA);
		sharePhotoAndText(photo, content, UMSnsService.SHARE_TO.TENC);
		sharePhotoAndText(photo, content, UMSnsService.SHARE_TO.RENR);
	}

	private void setShareIcon() {
		// Each flag is loaded before its icon is changed, because the change methods read the flag
		// to pick the drawable.
		xinlangWeiBoEnabled = getXinlangWeiBoStatus();
		changeXinlangSharedIcon();
		tengxunWeiBoEnabled = getTengxunWeiBoStatus();
		changeTengxunSharedIcon();
		renrenWangEnabled = getRenrenWangStatus();
		changeRenrenSharedIcon();
	}

	private void saveShareStatus() {
		// Mirrors setShareIcon with one save per platform flag.
		saveXinlangWeiBoStatus(xinlangWeiBoEnabled);
		saveTengxunWeiBoStatus(tengxunWeiBoEnabled);
		saveRenrenWangStatus(renrenWangEnabled);
	}

	/**
	 * 未授权且未开启时去授权, 已授权时切换开关
	 */
	protected void authorizeToPlatform(UMSnsService.SHARE_TO share_to) {
		// Example: if SINA is not authorized and its flag is off, oauthSina starts; if SINA is
		// authorized, the flag flips; if it is not authorized but the flag is already on, nothing
		// happens.
		boolean isAuthorized = UMSnsService.isAuthorized(this, share_to);
		if (!isAuthorized) {
			UMSnsService.OauthCallbackListener oauthCallbackListener = new UMSnsService.OauthCallbackListener() {
				@Override
				public void onError(UMSNSException e, UMSnsService.SHARE_TO share_to) {
					// A failed OAuth only shows a toast; the flag and icon stay as they were.
					Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle arg0, UMSnsService.SHARE_TO share_to) {
					// Re-checking the flag means a completion for a platform that is already
					// enabled changes nothing and starts no second nickname fetch.
					if (share_to == UMSnsService.SHARE_TO.SINA && !xinlangWeiBoEnabled) {
						xinlangWeiBoEnabled = true;
						changeXinlangSharedIcon();
						new GetAccount(share_to).execute();
					} else if (share_to == UMSnsService.SHARE_TO.TENC && !tengxunWeiBoEnabled) {
						tengxunWeiBoEnabled = true;
						changeTengxunSharedIcon();
						new GetAccount(share_to).execute();
					} else if (share_to == UMSnsService.SHARE_TO.RENR && !renrenWangEnabled) {
						renrenWangEnabled = true;
						changeRenrenSharedIcon();
						new GetAccount(share_to).execute();
					}
				}
			};

			if (share_to == UMSnsService.SHARE_TO.SINA && !xinlangWeiBoEnabled) {
				UMSnsService.oauthSina(this, oauthCallbackListener);
			} else if (share_to == UMSnsService.SHARE_TO.TENC && !tengxunWeiBoEnabled) {
				UMSnsService.oauthTenc(this, oauthCallbackListener);
			} else if (share_to == UMSnsService.SHARE_TO.RENR && !renrenWangEnabled) {
				UMSnsService.oauthRenr(this, oauthCallbackListener);
			}
		} else {
			if (share_to == UMSnsService.SHARE_TO.SINA) {
				xinlangWeiBoEnabled = !xinlangWeiBoEnabled;
				changeXinlangSharedIcon();
			} else if (share_to == UMSnsService.SHARE_TO.TENC) {
				tengxunWeiBoEnabled = !tengxunWeiBoEnabled;
				changeTengxunSharedIcon();
			} else if (share_to == UMSnsService.SHARE_TO.RENR) {
				renrenWangEnabled = !renrenWangEnabled;
				changeRenrenSharedIcon();
			}
		}
	}

	protected void changeXinlangSharedIcon() {
		// sina1 marks the enabled state and sina0 the disabled one; the other two helpers follow
		// the same 1/0 rule.
		sinaImageButton.setImageResource(xinlangWeiBoEnabled ? R.drawable.sina1 : R.drawable.sina0);
	}

	protected void changeTengxunSharedIcon() {
		qqImageButton.setImageResource(tengxunWeiBoEnabled ? R.drawable.qq1 : R.drawable.qq0);
	}

	protected void changeRenrenSharedIcon() {
		renrenImageButton.setImageResource(renrenWangEnabled ? R.drawable.renren1 : R.drawable.renren0);
	}

	/**
	 * 授权后取得帐号昵称并保存
	 */
	class GetAccount extends AsyncTask<Void, Void, String> {
		/**
		 * Platform whose nickname is fetched; it also picks the save call in onPostExecute.
		 */
		private UMSnsService.SHARE_TO type;

		public GetAccount(UMSnsService.SHARE_TO type) {
			this.type = type;
		}

		@Override
		protected String doInBackground(Void... params) {
			String account = null;
			try {
				// Runs off the main thread; a UMSNSException is swallowed, which leaves account
				// null.
				account = UMSnsService.getUserNickname(ReleaseSpecificActivity.this, type);
			} catch (UMSNSException e) {
			}
			return account;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, and a null nickname from a failed fetch is
			// still passed to the save call.
			if (type == UMSnsService.SHARE_TO.SINA) {
				saveXinlangWeiBoAccount(result);
			} else if (type == UMSnsService.SHARE_TO.TENC) {
				saveTengxunWeiBoAccount(result);
			} else if (type == UMSnsService.SHARE_TO.RENR) {
				saveRenrenWangAccount(result);
			}
		}
	}
}
