/*
 * Base for the detail and conversation screens. onCreate sets the shared layout, creates an image
 * downloader, initialises the emotion parser and binds all views before subclasses run. The bottom
 * bar switches between an emotion panel and the soft keyboard, inserting emotions into the reply
 * field through the shared SmileyParser. Both ways back, the title button and the system back
 * press, go through backToPrevious, which returns commentNum with RESULT_OK. commentNum is public
 * and starts at -1, the same value getCommentNum gives for a failed read.
 */
package com.cyvenor.hupoz.constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.R;

/**
 * 详情/对话界面的基类: 标题栏, 列表, 底部回复栏和表情面板
 */
public class SpecificActivity extends Activity {

	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;
	public MyRefreshableListView contentListView;
	public ProgressBar progressBar;
	public TextView commentTextView;
	/**
	 * Returned as -1 if nothing updates it before leaving.
	 */
	public int commentNum = -1;

	public ImageView replyAvatarImageView;	//表情/键盘切换
	public TextView mentionTextView;
	public EditText contentEditText;
	public ImageButton sendImageButtonBottom;
	public ProgressBar progressBarBottom;
	public RelativeLayout emotionRelativeLayout;
	public GridView emotionGridView;
	public RadioGroup radioGroup;
	public RadioButton radioButton0;
	public RadioButton radioButton1;
	public ImageButton deleteEmotionImageButton;

	public ImageDownLoader imageDownLoader;
	public SmileyParser smileyParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specific_activity);
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
		// The parser must exist before mapBaseViews, whose grid adapter reads itemsList0.
		SmileyParser.init(this);
		smileyParser = SmileyParser.getInstance();
		// Runs after setContentView, since findViewById needs the inflated layout.
		mapBaseViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageDownLoader != null)
			imageDownLoader.closeImageDownLoader();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//物理返回键先收起表情
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Resets the toggle icon on every back press, even when the panel is already closed.
			replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
			if (emotionRelativeLayout.isShown()) {
				emotionRelativeLayout.setVisibility(View.GONE);
				// Returning true consumes the down event, so the activity's own back handling does
				// not see it and the press only closes the panel.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default finish so the system back key also returns the comment count.
		backToPrevious();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every finish, including the one in backToPrevious, so the screen always
		// leaves with this transition.
		overridePendingTransition(R.anim.enter_fade_up, R.anim.exit_from_right_animation);
	}

	/**
	 * 返回并把评论数交给时光页
	 */
	private void backToPrevious() {
		hideSoftKeyboard();
		// RESULT_OK is set even when commentNum is still -1, so the receiver gets -1 when no count
		// was read.
		setResult(RESULT_OK, new Intent().putExtra("commentNum", commentNum));
		finish();
	}

	private void mapBaseViews() {
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		contentListView = (MyRefreshableListView) findViewById(R.id.contentListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		replyAvatarImageView = (ImageView) findViewById(R.id.replyAvatarImageView);
		mentionTextView = (TextView) findViewById(R.id.mentionTextView);
		contentEditText = (EditText) findViewById(R.id.contentEditText);
		sendImageButtonBottom = (ImageButton) findViewById(R.id.sendImageButtonBottom);
		progressBarBottom = (ProgressBar) findViewById(R.id.progressBarBottom);
		emotionRelativeLayout = (RelativeLayout) findViewById(R.id.emotionRelativeLayout);
		emotionGridView = (GridView) findViewById(R.id.emotionGridView);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		deleteEmotionImageButton = (ImageButton) findViewById(R.id.deleteEmotionImageButton);

		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToPrevious();
			}
		});

		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (emotionRelativeLayout.isShown()) {
					emotionRelativeLayout.setVisibility(View.GONE);
				}
				replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
				// false lets the EditText still handle the touch for the cursor and keyboard.
				return false;
			}
		});

		replyAvatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!emotionRelativeLayout.isShown()) {
					replyAvatarImageView.setImageResource(R.drawable.keyboard_icon);
					emotionRelativeLayout.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
				} else {
					replyAvatarImageView.setImageResource(R.drawable.emotion_icon);
					emotionRelativeLayout.setVisibility(View.GONE);
					showSoftKeyboard();
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton0.getId()) {
					smileyParser.baseIndexOfEmotion = 0;
					emotionGridView.setAdapter(new SimpleAdapter(SpecificActivity.this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
				} else if (checkedId == radioButton1.getId()) {
					// 90 equals the size of the first emotion page, so indices for second-page
					// positions start at 90.
					smileyParser.baseIndexOfEmotion = 90;
					emotionGridView.setAdapter(new SimpleAdapter(SpecificActivity.this, smileyParser.itemsList1, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
				}
			}
		});
		// The first page is shown by default, matching baseIndexOfEmotion 0 from the freshly
		// initialised parser.
		emotionGridView.setAdapter(new SimpleAdapter(this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView}));
		emotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: position 5 on the first page inserts code 5 at the cursor, sized 24 dp.
				smileyParser.insertEmotionIcon(position, contentEditText, 24);
			}
		});

		deleteEmotionImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a single delete key-down to the field, acting like one backspace press,
				// whether or not the field is focused.
				contentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
		});
	}

	/**
	 * 从服务器返回的JSONObject中读取评论总数
	 * @return 评论数, 读取失败时返回-1
	 */
	protected int getCommentNum(JSONObject jsonObject) {
		// Example: {"commentNum": 12} gives 12; a missing key or a non-numeric value raises
		// JSONException and leaves -1.
		int num = -1;
		try {
			num = jsonObject.getInt("commentNum");
		} catch (JSONException e) {
		}
		return num;
	}

	protected void showProgressbarBottom() {
		// Shows the spinner in place of the send button; hideProgressbarBottom reverses it.
		progressBarBottom.setVisibility(View.VISIBLE);
		sendImageButtonBottom.setVisibility(View.GONE);
	}

	protected void hideProgressbarBottom() {
		progressBarBottom.setVisibility(View.GONE);
		sendImageButtonBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		// With nothing focused there is no window token to pass, so the call is skipped.
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 */
	protected void showSoftKeyboard() {
		// Focus comes first because showSoftInput targets the view that should receive input;
		// SHOW_IMPLICIT marks the request as not explicitly made by the user.
		contentEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
	}
}
