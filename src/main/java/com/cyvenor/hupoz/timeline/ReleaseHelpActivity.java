/*
 * Builds the screen for posting a help request made of a request text and a reward text, with an
 * emoticon panel and three share toggles. resourseMap wires every view and listener from onCreate,
 * and the two text fields share one emoticon grid, one delete button and one character counter,
 * each acting on whichever field has focus. The send button runs Send, which posts both texts with
 * the user's stored credentials, campus id and location, then maps the reply state to a toast. On
 * success it shares the combined text and finishes with RESULT_OK. The share flags live in the
 * base class: they are loaded in setShareIcon, toggled or granted in authorizeToPlatform, and
 * written back in onDestroy.
 */
package com.cyvenor.hupoz.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ReleaseBaseActivity;
import com.cyvenor.hupoz.constant.SmileyParser;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class ReleaseHelpActivity extends ReleaseBaseActivity {

	public TextView titleNameTextView;
	public ImageButton backImageButton;
	public ImageButton replyImageButton;
	public ProgressBar progressBarInTitle;
	public EditText helpEditText;
	/**
	 * Holds the reward offered; Send refuses to post when it is empty, just like helpEditText.
	 */
	public EditText rewardEditText;//悬赏
	public ImageView dividerImageView;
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
		setContentView(R.layout.release_help_activity);
		resourseMap();
	}
	
	/**
	 * Persists the three share flags on every teardown, so a toggle made without sending is still
	 * saved.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        saveShareStatus();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//用于点击物理返回键改变表情键盘显示
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
			if(emotionRelativeLayout.isShown()) {
				emotionRelativeLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Must run after setContentView, since every findViewById here depends on the inflated layout.
	 * The parser is initialised before any adapter is built from its item lists.
	 */
	protected void resourseMap() {
		SmileyParser.init(this);
		smileyParser = SmileyParser.getInstance();
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		progressBarInTitle = (ProgressBar) findViewById(R.id.progressBarInTitle);
		helpEditText = (EditText) findViewById(R.id.helpEditText);
		rewardEditText = (EditText) findViewById(R.id.rewardEditText);
		dividerImageView = (ImageView) findViewById(R.id.dividerImageView);
		sinaImageButton = (ImageButton) findViewById(R.id.sinaImageButton);
		qqImageButton = (ImageButton) findViewById(R.id.qqImageButton);
		renrenImageButton = (ImageButton) findViewById(R.id.renrenImageButton);
		numTextView = (TextView) findViewById(R.id.numTextView);
		emotionImageButton = (ImageButton) findViewById(R.id.emotionImageButton);
		emotionRelativeLayout = (RelativeLayout) findViewById(R.id.emotionRelativeLayout);
        deleteEmotionImageButton = (ImageButton)findViewById(R.id.deleteEmotionImageButton);
        emotionGridView = (GridView) findViewById(R.id.emotionGridView);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton0 = (RadioButton) findViewById(R.id.radioButton0);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        
        // Touching either text field hides the emoticon panel and restores the emoticon icon,
        // because the soft keyboard is about to take that space. Returning false lets the field
        // still take focus and place its cursor.
        helpEditText.setOnTouchListener(
                new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v,MotionEvent event){
                    	if(emotionRelativeLayout.isShown()) {
                    		emotionRelativeLayout.setVisibility(View.GONE);
                    	}
                        emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
                        return false;
                    }

                }
        );
        rewardEditText.setOnTouchListener(
                new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v,MotionEvent event){
                        if(emotionRelativeLayout.isShown()) {
                            emotionRelativeLayout.setVisibility(View.GONE);
                        }
                        emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
                        return false;
                    }

                }
        );
        
        // Switches the grid between the parser's two emoticon lists. The grid position passed to
        // insertEmotionIcon is relative to the page shown, so baseIndexOfEmotion (0 for the first
        // list, 90 for the second) is the only thing in this class that tells the pages apart.
        radioGroup.setOnCheckedChangeListener  (
                new RadioGroup.OnCheckedChangeListener()   {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(checkedId  ==  radioButton0.getId()) {
                            smileyParser.baseIndexOfEmotion = 0;
                            SimpleAdapter simpleAdapter = new SimpleAdapter(ReleaseHelpActivity.this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView});
                            emotionGridView.setAdapter(simpleAdapter);
                        }
                        else  if(checkedId  ==  radioButton1.getId()) {
                            smileyParser.baseIndexOfEmotion = 90;
                            SimpleAdapter simpleAdapter = new SimpleAdapter(ReleaseHelpActivity.this, smileyParser.itemsList1, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView});
                            emotionGridView.setAdapter(simpleAdapter);
                        }

                    }
                }
        );
        
        // Deletes from the focused field only; if neither field has focus, the click does nothing.
        deleteEmotionImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(helpEditText.hasFocus()){
                        	deleteText(helpEditText);
                        }
                        else if(rewardEditText.hasFocus()){
                        	deleteText(rewardEditText);
                        }
                    }
                }
        );

        // Starts on the first emoticon list, matching baseIndexOfEmotion's starting page, before
        // either radio button is touched.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, smileyParser.itemsList0, R.layout.emotion_grid_item, new String[]{"emotionIcon"}, new int[]{R.id.emotionImageView});
        emotionGridView.setAdapter(simpleAdapter);
        // Toggles between the emoticon panel and the soft keyboard. The button shows the keyboard
        // icon while the panel is visible, so it always offers the other input mode.
        emotionImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!emotionRelativeLayout.isShown()){
                            emotionImageButton.setImageResource(R.drawable.keyboard_icon_in_release);
                            emotionRelativeLayout.setVisibility(View.VISIBLE);
                            hideSoftKeyboard();
                        }
                        else {
                            emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
                            emotionRelativeLayout.setVisibility(View.GONE);
                            showSoftKeyboard();
                        }

                    }
                }
        );
        
        emotionGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Inserts at size 24 into whichever field has focus; with no focused field
                        // the tap is ignored.
                        if(helpEditText.hasFocus()){
                            smileyParser.insertEmotionIcon(position, helpEditText, 24);
                        }
                        else if(rewardEditText.hasFocus()){
                            smileyParser.insertEmotionIcon(position, rewardEditText, 24);
                        }
                    }
                }
        );
        
        // All three share buttons go through authorizeToPlatform, which either starts
        // authorization or flips the stored flag.
        sinaImageButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        authorizeToPlatform(UMSnsService.SHARE_TO.SINA);
                    }
                }
        );
        qqImageButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        authorizeToPlatform(UMSnsService.SHARE_TO.TENC);

                    }
                }
        );
        renrenImageButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        authorizeToPlatform(UMSnsService.SHARE_TO.RENR);

                    }
                }
        );

        // Hides the keyboard before finishing so it does not stay over the previous screen, and
        // reports RESULT_CANCELED to the caller.
        backImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	hideSoftKeyboard();
                        setResult(RESULT_CANCELED);
                        ReleaseHelpActivity.this.finish();
                    }
                }
        );

		titleNameTextView.setText("求助");
		helpEditText.setHint("大声说出你需要的帮助吧!");
		rewardEditText.setHint("请你喝杯奶茶");
		// Each tap starts a new Send task, and the send button is hidden while one runs.
		replyImageButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Send().execute();
					}
				}
		);

		// Rebinds the single shared counter whenever a field gains focus, so numTextView always
		// tracks the focused field: a limit of 60 for the request, 30 for the reward.
		helpEditText.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
							Constants.editTextWatch(helpEditText, numTextView, 60);
						}
					}
				}
		);
		rewardEditText.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
							Constants.editTextWatch(rewardEditText, numTextView, 30);
						}
					}
				}
		);
		
		// Binds the counter to the request field up front, before any focus change has fired.
		Constants.editTextWatch(helpEditText, numTextView, 60);
        setShareIcon();
	}
	
	/**
	 * Swaps the send button for the progress bar while a post is pending;
	 * dismissProgressbarInTitle reverses the swap.
	 */
	protected void showProgressbarInTitle() {
		progressBarInTitle.setVisibility(View.VISIBLE);
		replyImageButton.setVisibility(View.GONE);
	}
	protected void dismissProgressbarInTitle() {
		progressBarInTitle.setVisibility(View.GONE);
		replyImageButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Joins both fields into the text that gets shared. For example, request "lost umbrella" and
	 * reward "tea" give "求助: lost umbrella 我愿意: tea".
	 */
	private String getWholeContent() {
		String helpContentString  = helpEditText.getText().toString();
		String rewardString = rewardEditText.getText().toString();
		return "求助: " + helpContentString + " 我愿意: " + rewardString;
	}

    /**
     * Passes the same combined text to shareText for each of the three targets; whether a target
     * is skipped depends on shareText, not on this method.
     */
    private void shareTextToOtherSns() {
        shareText(getWholeContent(), UMSnsService.SHARE_TO.SINA);
        shareText(getWholeContent(), UMSnsService.SHARE_TO.TENC);
        shareText(getWholeContent(), UMSnsService.SHARE_TO.RENR);
    }
    
    /**
     * Queries authorization for each target, then loads each stored flag through the base-class
     * getter and redraws its icon. Each flag must be set before its change*SharedIcon call,
     * because those methods read the flag.
     */
    private void setShareIcon() {
        UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.RENR);
        UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.SINA);
        UMSnsService.isAuthorized(this, UMSnsService.SHARE_TO.TENC);
        xinlangWeiBoEnabled = getXinlangWeiBoStatus();
        changeXinlangSharedIcon();
        tengxunWeiBoEnabled = getTengxunWeiBoStatus();
        changeTengxunSharedIcon();
        renrenWangEnabled = getRenrenWangStatus();
        changeRenrenSharedIcon();
    }

    /**
     * Writes the flags through the base-class savers that match the getters read in setShareIcon.
     */
    private void saveShareStatus(){
        saveXinlangWeiBoStatus(xinlangWeiBoEnabled);
        saveTengxunWeiBoStatus(tengxunWeiBoEnabled);
        saveRenrenWangStatus(renrenWangEnabled);
    }

    /**
     * Has two paths. If the service reports the target as unauthorized and its flag is off, OAuth
     * starts for that target only. If the service reports it authorized, the click simply flips
     * the flag, for example SINA on becomes off and shows sina0. An unauthorized target whose flag
     * is still on matches no branch, so the click has no effect.
     */
    protected void authorizeToPlatform(UMSnsService.SHARE_TO share_to) {
        boolean isAuthorized = UMSnsService.isAuthorized(this, share_to);
        if (!isAuthorized) {
            // Shared by all three OAuth calls; share_to in each callback tells which target
            // finished.
            UMSnsService.OauthCallbackListener oauthCallbackListener = new UMSnsService.OauthCallbackListener() {
                @Override
                public void onError(UMSNSException e, UMSnsService.SHARE_TO share_to) {
                    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle arg0, UMSnsService.SHARE_TO share_to) {
                    // On a granted authorization, turns the flag on, redraws the icon and fetches
                    // the account nickname in the background for storage. The !enabled checks mean
                    // a flag already on is not fetched again.
                    if (share_to == UMSnsService.SHARE_TO.SINA && !xinlangWeiBoEnabled) {
                        xinlangWeiBoEnabled = true;
                        changeXinlangSharedIcon();
                        new GetXinlangAccount().execute();
                    } else if (share_to == UMSnsService.SHARE_TO.TENC && !tengxunWeiBoEnabled) {
                        tengxunWeiBoEnabled = true;
                        changeTengxunSharedIcon();
                        new GetTengxunAccount().execute();
                    } else if (share_to == UMSnsService.SHARE_TO.RENR && !renrenWangEnabled) {
                        renrenWangEnabled = true;
                        changeRenrenSharedIcon();
                        new GetRenrenAccount().execute();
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
    /**
     * Picks the "1" drawable when the flag is on and the "0" drawable when it is off; the other
     * two icon methods follow the same rule.
     */
    protected void changeXinlangSharedIcon() {
        if(xinlangWeiBoEnabled) {
            sinaImageButton.setImageResource(R.drawable.sina1);
        }
        else {
            sinaImageButton.setImageResource(R.drawable.sina0);
        }
    }
    protected void changeTengxunSharedIcon() {
        if(tengxunWeiBoEnabled) {
            qqImageButton.setImageResource(R.drawable.qq1);
        }
        else {
            qqImageButton.setImageResource(R.drawable.qq0);
        }
    }
    protected void changeRenrenSharedIcon() {
        if(renrenWangEnabled) {
            renrenImageButton.setImageResource(R.drawable.renren1);
        }
        else {
            renrenImageButton.setImageResource(R.drawable.renren0);
        }
    }
    /**
     * Fetches the nickname for RENR off the UI thread. If the service throws, the exception is
     * swallowed and null is passed on to saveRenrenWangAccount.
     */
    class GetRenrenAccount extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String renrenAccount = null;
            try {
                renrenAccount = UMSnsService.getUserNickname(ReleaseHelpActivity.this, UMSnsService.SHARE_TO.RENR);
            } catch (UMSNSException e) {

            }
            return renrenAccount;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            saveRenrenWangAccount(result);
        }

    }
    /**
     * Same as GetRenrenAccount but for TENC. On a thrown exception, null reaches
     * saveTengxunWeiBoAccount.
     */
    class GetTengxunAccount extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String tengxunAccount = null;
            try {
                tengxunAccount = UMSnsService.getUserNickname(ReleaseHelpActivity.this, UMSnsService.SHARE_TO.TENC);
            } catch (UMSNSException e) {

            }
            return tengxunAccount;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            saveTengxunWeiBoAccount(result);
        }

    }
    /**
     * Same as GetRenrenAccount but for SINA. On a thrown exception, null reaches
     * saveXinlangWeiBoAccount.
     */
    class GetXinlangAccount extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String sinaAccount = null;
            try {
                sinaAccount = UMSnsService.getUserNickname(ReleaseHelpActivity.this, UMSnsService.SHARE_TO.SINA);
            } catch (UMSNSException e) {

            }
            return sinaAccount;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            saveXinlangWeiBoAccount(result);
        }

    }
    /**
     * Returns -1 when either field is empty, 0 on a missing or unreadable reply, and otherwise the
     * server's state value. onPostExecute reacts only to -1, 0 and 1.
     */
    private class Send extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the send button disappears before
			// the request starts.
			showProgressbarInTitle();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The request carries the login email, password and user id from the shared
			// StaticClass.userInfo, plus the campus id.
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("email", StaticClass.userInfo.email);
			map.put("password", StaticClass.userInfo.passWord);
			map.put("uid", StaticClass.userInfo.idInServer);
			map.put("cid", StaticClass.campuseId);
			// Location is sent as a nested JSON object, with x taken from latitude and y from
			// longitude.
			Map<String, Object> locationMap = new HashMap<String, Object>();
			locationMap.put("x", StaticClass.latitude);
			locationMap.put("y", StaticClass.longitude);
			JSONObject locationJsonObject = new JSONObject(locationMap);
			map.put("location", locationJsonObject);

			
			String helpContentString = helpEditText.getText().toString();
			int stateInt;
			// Validation happens only after the credential and location entries are built, and an
			// empty field returns -1 before any network call.
			if(TextUtils.isEmpty(helpContentString)) {
				return -1;
			}
			
			map.put("content", helpContentString);
			
			String rewardString = rewardEditText.getText().toString();
			if(TextUtils.isEmpty(rewardString)) {
				return -1;
			}
			
			map.put("reward", rewardString);
			
			JSONObject jsonObject = HttpManagerClass.jsonPostHttp(map, 
						"helpAdd", 
						"https://www.service.example/mobile/help/add");
			// A reply without an integer "state" raises JSONException, and a null reply raises
			// NullPointerException on getInt. Both count as failure (0).
			try {
				stateInt = jsonObject.getInt("state");
			} catch (JSONException e) {
				stateInt = 0;
			}
			catch (NullPointerException e) {
				stateInt = 0;
			}
			return stateInt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressbarInTitle();
			// Any state other than -1, 0 or 1 only restores the send button: no toast is shown and
			// the screen stays open.
			if(result == -1) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(result == 0) {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
			else if(result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
		        // Sharing uses the field contents, which are still intact because the activity
		        // finishes only after this call.
		        shareTextToOtherSns();
		        hideSoftKeyboard();
				emotionImageButton.setImageResource(R.drawable.emotion_icon_in_release);
				// RESULT_OK tells the caller a help request was posted, as opposed to the
				// RESULT_CANCELED set by the back button.
				setResult(RESULT_OK);
				ReleaseHelpActivity.this.finish();
			}
		}
		
		
	}

}
