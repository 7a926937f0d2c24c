/*
 * Runs the signed-in user's own profile screen. It fills the header, the text fields and a
 * four-slot photo gallery from StaticClass.userInfo, and wires each settings row to an action:
 * editing the signature, binding or unbinding three SNS platforms, opening friends, settings and
 * feedback, checking for a new version, clearing the image cache, and logging out. Replacing a
 * photo is a chain of calls: a long-press records the slot, showImageDialog creates a fresh temp
 * file, and onActivityResult resizes the camera or picker image into it. It then sends the file
 * through CropImage and FilterPage and hands the result to UploadAvatarTask, which updates
 * userInfo, avatarUrlMap and the local database. SNS nicknames live in the "platform_enabled"
 * preferences. The signature and upload tasks share the single progressDialog.
 */
package com.cyvenor.hupoz.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.cyvenor.hupoz.crop.CropImage;
import com.cyvenor.hupoz.message.FriendActivity;
import com.cyvenor.hupoz.preference.PushPreferenceActivity;
import com.cyvenor.hupoz.service.UpdateApkService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;

/**
 * 该Activity主要包括用户的基本信息
 */
public class ProfileActivity extends Activity {
	private TextView titleNameTextView;
	private ImageButton backImageButton;
	private ImageButton replyImageButton;
	/**
	 * Shows one cell per avatarUrlMap entry through GalleryAdapter; a tap opens the full-size
	 * browser and a long-press starts the photo replacement flow.
	 */
	private MyGallery gallery;
	private GalleryAdapter galleryAdapter;
	/**
	 * Keys 0 to 3 are both gallery positions and upload slot indexes: 0 is the avatar and 1 to 3
	 * are album slots. Insertion order gives the gallery order, and an empty or "0" value marks a
	 * slot with no photo.
	 */
	private LinkedHashMap<Integer, String> avatarUrlMap;
	/**
	 * Last URL returned by the upload request; UploadAvatarTask writes it into the userInfo field
	 * and the map entry for avatarIndex.
	 */
	private String avatarUrl;
	/**
	 * Slot of the most recently long-pressed gallery cell; it is sent to the server as the upload
	 * slot and used as the map key when the upload succeeds.
	 */
	private int avatarIndex;
	private TextView qianMingTextView;
	private TextView xueXiaoTextView;
	private TextView xueYuanTextView;
	private TextView zhangHaoTextView;
	private TextView xinLangWeiBoTextView;
	private TextView tengXunWeiBoTextView;
	private RelativeLayout qianZaiHaoYouRelativeLayout;
	private RelativeLayout xinLangWeiBoRelativeLayout;
	private RelativeLayout tengXunWeiBoRelativeLayout;
	private RelativeLayout renRenWangRelativeLayout;
	private RelativeLayout fanKuiRelativeLayout;
	private RelativeLayout huanCunRelativeLayout;
	private RelativeLayout tuiChuHuPoRelativeLayout;
	private RelativeLayout qianMingRelativeLayout;
	private RelativeLayout sheZhiRelativeLayout;
	private RelativeLayout xinBanBenRelativeLayout;
	private ImageView genderImageView;
	private TextView xinBanBenTextView;
	// 计算rp值
	private RelativeLayout rpRelativeLayout;
	private TextView rpTextView;
	private TextView renRenWangTextView;
	// 进度条
	private ProgressDialog progressDialog = null;

	/**
	 * Image view inside the long-pressed gallery cell; it is passed to UploadAvatarTask so the new
	 * thumbnail lands in the cell the user chose.
	 */
	private ImageView imageViewClicked;

	/**
	 * File name only, resolved against ConstantClass.IMAGE_BASE_PATH. It is kept across recreation
	 * through onSaveInstanceState, and the filter screen may replace it with the name of its own
	 * output.
	 */
	private String avatarFileDir;
	/**
	 * Temp file the camera writes into and the crop screen reads from; deletePhotoFile removes it
	 * when the screen finishes or a new photo dialog opens.
	 */
	private File avatarFile;
	private Bitmap avatarBitmap;

	/**
	 * Held in a field so the progress dialog's cancel listener can reach and cancel the running
	 * upload.
	 */
	private UploadAvatarTask upLoadAvatarTask;
	private UpdateStatu updateStatuTask;
	/**
	 * Loads gallery thumbnails; closed in onDestroy, so views must not request images after that.
	 */
	private ImageDownLoader imageDownLoader;

	/**
	 * Receives every OAuth result started from the three SNS rows and starts the nickname fetch
	 * for the platform that completed.
	 */
	private OauthCallbackListener oauthCallbackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		// initParams must run before resourseMap because the adapter's getView uses
		// imageDownLoader and the SNS click handlers pass oauthCallbackListener.
		initParams();
		resourseMap();
		// Started after resourseMap so rpTextView is bound when onPostExecute writes the rank.
		new GetRpValue().execute();
		// An empty saved name means no photo was in progress, so a fresh start and a recreation
		// without a pending capture both skip this.
		if (savedInstanceState != null
				&& !TextUtils.isEmpty(savedInstanceState.getString("avatarFileDir"))) {
			// 拍照时页面被重建：找回相机写入的文件
			avatarFileDir = savedInstanceState.getString("avatarFileDir");
			avatarFile = new File(ConstantClass.IMAGE_BASE_PATH, avatarFileDir);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored even when empty; onCreate ignores empty values, so after deletePhotoFile nothing
		// is restored.
		outState.putString("avatarFileDir", avatarFileDir);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this screen as the foreground activity for code that reads
		// StaticClass.currentActivity.
		StaticClass.currentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageDownLoader.closeImageDownLoader();
		if (isFinishing()) {// 只是重建时，新页面还要用这个文件
			deletePhotoFile();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so the exit animation applies to this screen closing.
		this.overridePendingTransition(R.anim.enter_fade_up,
				R.anim.exit_from_right_animation);
	}

	private void initParams() {
		imageDownLoader = new ImageDownLoader(getApplicationContext(), 4);
		oauthCallbackListener = new OauthCallbackListener() {

			@Override
			public void onError(UMSNSException uMSNSException, SHARE_TO arg1) {
				Toast.makeText(getApplicationContext(), "授权失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle arg0, SHARE_TO arg1) {
				// Each platform gets its own task that fetches the nickname, stores it in
				// preferences and shows it in that row; other platforms are ignored.
				if (arg1 == SHARE_TO.SINA) {
					new GetXinlangAccount().execute();
				} else if (arg1 == SHARE_TO.TENC) {
					new GetTengxunAccount().execute();
				} else if (arg1 == SHARE_TO.RENR) {
					new GetRenrenAccount().execute();
				}
			}
		};
	}

	/**
	 * create camera photo file
	 * 
	 * @param photoName
	 */
	private boolean createPhotoFile(String path, String photoName) {
		// Returns true only when external storage is mounted and the file already existed or was
		// created. avatarFileDir and avatarFile are set as soon as the directory step passes, even
		// if createNewFile then fails. Callers pass IMAGE_BASE_PATH as path, so the directory made
		// here is the one the file is placed in.
		boolean isCreated = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (SecurityException e) {
					// A refused mkdirs returns false before avatarFile is touched, so it stays
					// null after a preceding deletePhotoFile.
					return isCreated;
				}
			}
			avatarFileDir = photoName;
			avatarFile = new File(ConstantClass.IMAGE_BASE_PATH, photoName);
			// An IOException from createNewFile is swallowed and the method returns false, but
			// avatarFile still points at the new name.
			try {
				if (!avatarFile.exists())
					isCreated = avatarFile.createNewFile();
				else
					isCreated = true;
			} catch (IOException e) {

			}
		}
		return isCreated;
	}

	/**
	 * 加载资源，并显示在界面上
	 */
	private void resourseMap() {
		avatarUrlMap = new LinkedHashMap<Integer, String>();
		// Gallery order is avatar first, then the three album slots.
		avatarUrlMap.put(0, StaticClass.userInfo.avatarUrl);
		avatarUrlMap.put(1, StaticClass.userInfo.album1);
		avatarUrlMap.put(2, StaticClass.userInfo.album2);
		avatarUrlMap.put(3, StaticClass.userInfo.album3);
		titleNameTextView = (TextView) findViewById(R.id.titleNameTextView);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		replyImageButton = (ImageButton) findViewById(R.id.replyImageButton);
		genderImageView = (ImageView) findViewById(R.id.genderImageView);
		gallery = (MyGallery) findViewById(R.id.gallery);
		qianMingTextView = (TextView) findViewById(R.id.qianMingTextView);
		xueXiaoTextView = (TextView) findViewById(R.id.xueXiaoTextView);
		xueYuanTextView = (TextView) findViewById(R.id.xueYuanTextView);
		zhangHaoTextView = (TextView) findViewById(R.id.zhangHaoTextView);

		xinLangWeiBoTextView = (TextView) findViewById(R.id.xinLangWeiBoTextView);
		tengXunWeiBoTextView = (TextView) findViewById(R.id.tengXunWeiBoTextView);
		renRenWangTextView = (TextView) findViewById(R.id.renRenWangTextView);
		rpTextView = (TextView) findViewById(R.id.rpTextView);
		qianMingRelativeLayout = (RelativeLayout) findViewById(R.id.qianMingRelativeLayout);

		qianZaiHaoYouRelativeLayout = (RelativeLayout) findViewById(R.id.qianZaiHaoYouRelativeLayout);
		xinLangWeiBoRelativeLayout = (RelativeLayout) findViewById(R.id.xinLangWeiBoRelativeLayout);
		tengXunWeiBoRelativeLayout = (RelativeLayout) findViewById(R.id.tengXunWeiBoRelativeLayout);
		renRenWangRelativeLayout = (RelativeLayout) findViewById(R.id.renrenWangRelativeLayout);
		fanKuiRelativeLayout = (RelativeLayout) findViewById(R.id.fanKuiRelativeLayout);
		tuiChuHuPoRelativeLayout = (RelativeLayout) findViewById(R.id.tuiChuHuPoRelativeLayout);
		rpRelativeLayout = (RelativeLayout) findViewById(R.id.rpRelativeLayout);
		sheZhiRelativeLayout = (RelativeLayout) findViewById(R.id.sheZhiRelativeLayout);
		xinBanBenRelativeLayout = (RelativeLayout) findViewById(R.id.xinBanBenRelativeLayout);
		xinBanBenTextView = (TextView) findViewById(R.id.xinBanBenTextView);
		huanCunRelativeLayout = (RelativeLayout) findViewById(R.id.huanCunRelativeLayout);

		galleryAdapter = new GalleryAdapter(getApplicationContext());
		gallery.setAdapter(galleryAdapter);
		// Starts the gallery on position 1, the first album slot, rather than the avatar.
		gallery.setSelection(1);

		// Fills StaticClass.versionCodeInLocale from the package info before the version label is
		// built from it.
		getApkVersion();
		xinBanBenTextView.setText("v" + StaticClass.versionCodeInLocale);

		titleNameTextView.setText(StaticClass.userInfo.userName);
		// Only sex value 0 shows the boy icon; any other value shows the girl icon.
		if (StaticClass.userInfo.sex == 0) {
			genderImageView.setImageResource(R.drawable.boy);
		} else {
			genderImageView.setImageResource(R.drawable.girl);
		}
		qianMingTextView.setText(StaticClass.userInfo.statu);
		xueXiaoTextView.setText(StaticClass.userInfo.campusName);
		xueYuanTextView.setText(StaticClass.userInfo.collegeName);
		zhangHaoTextView.setText(StaticClass.userInfo.email);

		// Each label shows the stored nickname, or empty text if that platform was never bound or
		// was unbound.
		xinLangWeiBoTextView.setText(getXinlangWeiboAccount());
		tengXunWeiBoTextView.setText(getTengxunWeiboAccount());
		renRenWangTextView.setText(getRenrenWangAccount());

		progressDialog = new ProgressDialog(this);

		rpRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfileActivity.this,
						RpIntroductionPage.class);
				startActivityForResult(intent, Constants.RP_INTRODUCTION_ACTIVITY);
				overridePendingTransition(R.anim.enter_from_right_animation,
						R.anim.exit_fade_below);
			}
		});

		replyImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"长按住图片，可以上传新的照片", Toast.LENGTH_SHORT).show();
			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on an empty slot or a slot holding "0" do nothing.
				if (TextUtils.isEmpty(avatarUrlMap.get(position))
						|| avatarUrlMap.get(position).equals("0")) {
				} else {
					// The browser gets only the filled URLs, so the tapped position is remapped.
					// For example, slots [a, "", c, "0"] with position 2 tapped send [a, c] with
					// index 1; if two slots share a URL, indexOf picks the first.
					ArrayList<String> avatarUrlArrayList = new ArrayList<String>();
					for (String url : avatarUrlMap.values()) {
						if (!TextUtils.isEmpty(url) && !url.equals("0")) {
							avatarUrlArrayList.add(url);
						}
					}
					if (avatarUrlArrayList.size() != 0) {
						Intent intent = new Intent(ProfileActivity.this,
								GalleryBrowserActivity.class);
						intent.putExtra("avatarSelectIndex",
								avatarUrlArrayList.indexOf(avatarUrlMap.get(position)));
						intent.putStringArrayListExtra(
								"avatarUrls", avatarUrlArrayList);
						startActivityForResult(intent, Constants.GALLERY_BROWSER_ACTIVITY);
					}
				}
			}
		});
		gallery.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The slot and its image view are recorded before the dialog opens because the
				// activity results that follow rely on them to know where the upload goes.
				avatarIndex = position;
				imageViewClicked = (ImageView) view
						.findViewById(R.id.avatarImageView);
				showImageDialog();
				return false;
			}
		});

		backImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back reports RESULT_CANCELED to the caller, unlike logout, which reports
				// CLOSE_COMMAND.
				setResult(RESULT_CANCELED);
				ProfileActivity.this.finish();
			}

		});
		// 进入反馈界面
		fanKuiRelativeLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.openUmengFeedbackSDK(ProfileActivity.this);
				// When feedback is submitted, the account and nickname are attached as remarks,
				// and gender, school and college as contact details; gender is derived the same
				// way as the header icon.
				UMFeedbackService.setFeedBackListener(new FeedBackListener() {

					@Override
					public void onSubmitFB(Activity arg0) {
						HashMap<String, String> remarkMap = new HashMap<String, String>();
						remarkMap.put("账号", StaticClass.userInfo.email);
						remarkMap.put("昵称", StaticClass.userInfo.userName);
						UMFeedbackService.setRemarkMap(remarkMap);
						HashMap<String, String> contactMap = new HashMap<String, String>();
						if (StaticClass.userInfo.sex == 0) {
							contactMap.put("性别", "男");
						} else {
							contactMap.put("性别", "女");
						}
						contactMap.put("学校", StaticClass.userInfo.campusName);
						contactMap.put("学院", StaticClass.userInfo.collegeName);
						UMFeedbackService.setContactMap(contactMap);
					}

					@Override
					public void onResetFB(Activity arg0,
							Map<String, String> arg1, Map<String, String> arg2) {
					}
				});
			}
		});
		// 退出糊泼
		tuiChuHuPoRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout clears the locally stored user, unbinds any platform with a stored
				// nickname, and returns CLOSE_COMMAND so the caller can react to the logout.
				SQLiteManager sqLiteManager = new SQLiteManager(
						ProfileActivity.this);
				sqLiteManager.clearUserInfo();
				clearSnsInfo();
				setResult(ConstantClass.CLOSE_COMMAND);
				ProfileActivity.this.finish();
			}
		});
		// 修改签名
		qianMingRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RelativeLayout editRelativeLayout = (RelativeLayout) LayoutInflater
						.from(ProfileActivity.this).inflate(
								R.layout.qianming_item, null);
				final EditText editText = (EditText) editRelativeLayout
						.findViewById(R.id.editText);
				TextView numTextView = (TextView) editRelativeLayout
						.findViewById(R.id.numTextView);
				Constants.editTextWatch(editText, numTextView, 30);
				// The dialog opens pre-filled with the current signature, so confirming without
				// edits resubmits the same text.
				editText.setText(StaticClass.userInfo.statu);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ProfileActivity.this);
				builder.setTitle("输入签名");
				builder.setView(editRelativeLayout);
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A new task per confirmation; it is stored in the field so the
								// progress dialog's cancel listener can stop it.
								updateStatuTask = new UpdateStatu();
								updateStatuTask.execute(editText.getText()
										.toString());

							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}

		});
		// 新浪微博
		xinLangWeiBoRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog offered depends on the SDK's current authorization, binding when not
				// authorized and unbinding when authorized.
				if (!UMSnsService.isAuthorized(ProfileActivity.this,
						SHARE_TO.SINA)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否绑定新浪微博");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The result of this authorization arrives in
									// oauthCallbackListener, which starts GetXinlangAccount on
									// success and shows a toast on error.
									UMSnsService.oauthSina(
											ProfileActivity.this,
											oauthCallbackListener);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否取消与新浪微博的绑定");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Unbinding clears the SDK authorization, the label, the
									// stored nickname and the stored flag, in that order on the UI
									// thread.
									UMSnsService.writeOffAccount(
											ProfileActivity.this,
											SHARE_TO.SINA);
									xinLangWeiBoTextView.setText("");
									saveXinlangWeiBoAccount("");
									saveXinlangWeiBoStatus(false);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		// 腾讯微博
		tengXunWeiBoRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UMSnsService.isAuthorized(ProfileActivity.this,
						SHARE_TO.TENC)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否绑定腾讯微博");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UMSnsService.oauthTenc(
											ProfileActivity.this,
											oauthCallbackListener);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否取消与腾讯微博的绑定");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Same unbinding sequence as the Sina row, for the Tencent
									// platform.
									UMSnsService.writeOffAccount(
											ProfileActivity.this, SHARE_TO.TENC);
									tengXunWeiBoTextView.setText("");
									saveTengxunWeiBoAccount("");
									saveTengxunWeiBoStatus(false);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		// 人人网账号
		renRenWangRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UMSnsService.isAuthorized(ProfileActivity.this,
						SHARE_TO.RENR)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否绑定人人");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UMSnsService.oauthRenr(
											ProfileActivity.this,
											oauthCallbackListener);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ProfileActivity.this);
					builder.setTitle("是否取消与人人的绑定");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Renren unbinding also wipes every WebView cookie the app
									// holds, not only Renren's.
									UMSnsService.writeOffAccount(
											ProfileActivity.this, SHARE_TO.RENR);
									renRenWangTextView.setText("");
									saveRenrenWangAccount("");
									saveRenrenWangStatus(false);
									// The cookie sync manager is created before CookieManager is
									// used, as older platform versions require.
									CookieSyncManager
											.createInstance(ProfileActivity.this);
									CookieManager cookieManager = CookieManager
											.getInstance();
									cookieManager.removeAllCookie();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		// 潜在好友
		qianZaiHaoYouRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,
						FriendActivity.class);
				// Opened with startActivityForResult, but onActivityResult has no branch for
				// FRIEND_ACTIVITY, so the result is ignored.
				startActivityForResult(intent, Constants.FRIEND_ACTIVITY);
				overridePendingTransition(R.anim.enter_from_right_animation,
						R.anim.exit_fade_below);
			}
		});
		// 设置
		sheZhiRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,
						PushPreferenceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_animation,
						R.anim.exit_fade_below);
			}
		});
		// 新版本
		xinBanBenRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The version check needs the network, so it is refused up front instead of
				// letting the task fail.
				if (!Constants
						.isNetworkAvailable(ProfileActivity.this)) {
					Toast.makeText(getApplicationContext(), "没有网络连接",
							Toast.LENGTH_SHORT).show();
				} else {
					new UpdateApk().execute();
				}
			}
		});
		// 清楚图片缓存
		huanCunRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the whole image directory in the background, which also removes any
				// pending camera temp file.
				new CleanDiskCache().execute();

			}
		});
	}

	/**
	 * 获取apk版本信息
	 */
	private void getApkVersion() {
		// Copies this package's versionName into StaticClass.versionCodeInLocale; if the lookup
		// fails, the previous value is kept and only a log line is written.
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			StaticClass.versionCodeInLocale = packInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.v("主页面", "获取本地apk版本号失败");
		}
	}

	/**
	 * delete camera photo
	 * 
	 */
	private void deletePhotoFile() {
		// Removes the temp photo and clears both the file and its name, so onSaveInstanceState
		// then stores an empty name.
		if (avatarFile != null) {
			avatarFile.delete();
			avatarFile = null;
		}
		avatarFileDir = "";
	}

	/**
	 * 弹出头像添加选择的对话框
	 */
	private void showImageDialog() {
		// 每次打开alterdialog，需要重新删除文件，并建立新的文件
		deletePhotoFile();
		// The name is the current time in milliseconds plus ".jpg", so each dialog gets its own
		// file; the boolean result is ignored, so with no mounted storage avatarFile stays null.
		createPhotoFile(ConstantClass.IMAGE_BASE_PATH,
				System.currentTimeMillis() + ".jpg");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加头像");
		builder.setItems(new String[] { "拍照", "从相册中选择" },
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 asks the camera to write the full-size photo into avatarFile via
				// EXTRA_OUTPUT, so no image comes back in the result intent. Item 1 asks any
				// picker for an image, whose content URI comes back in data.
				if (item == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(avatarFile));
					startActivityForResult(intent, ConstantClass.CAPTURE_IMAGE);
				} else if (item == 1) {
					Intent it = new Intent(Intent.ACTION_GET_CONTENT);
					it.setType("image/*");
					startActivityForResult(it, ConstantClass.SELECT_IMAGE);
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo replacement runs as a chain of results: CAPTURE_IMAGE or SELECT_IMAGE resize the
		// image into the temp file, CROP_ACTIVITY opens the filter screen, and FILTER_PAGE starts
		// the upload.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {
		} else if (requestCode == Constants.GALLERY_BROWSER_ACTIVITY) {
			
		} else if (requestCode == ConstantClass.CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
				// Bounds-only decode: no pixels are loaded and avatarBitmap gets null here, but
				// outWidth and outHeight are filled.
				bitmapFactoryOptions.inJustDecodeBounds = true;
				avatarBitmap = BitmapFactory.decodeFile(
						avatarFile.getAbsolutePath(), bitmapFactoryOptions);
				// Returns without cropping when the camera reported success but left the file
				// unreadable, so the size is not positive.
				if (bitmapFactoryOptions.outWidth <= 0) {// 相机没有写入照片
					return;
				}
				// min_size is the shorter side; all scaling targets a shorter side of about 640.
				int min_size = 0;
				if (bitmapFactoryOptions.outHeight <= bitmapFactoryOptions.outWidth) {
					min_size = bitmapFactoryOptions.outHeight;
				} else {
					min_size = bitmapFactoryOptions.outWidth;
				}
				// Integer division gives the downsampling factor; for a 2592x1944 photo, 1944/640
				// = 3. The decoder may round inSampleSize down to a power of two, so the result is
				// not exactly a third.
				int sample_size = min_size / 640;
				// A shorter side under 640 is decoded at full size and then enlarged by an integer
				// factor. For 480x360, 640/360 + 1 = 2 gives 960x720; for a shorter side of 320,
				// 640/320 + 1 = 3 gives three times the size. The enlarged shorter side therefore
				// always exceeds 640.
				if (sample_size < 1) {
					sample_size = 1;
					bitmapFactoryOptions.inJustDecodeBounds = false;
					bitmapFactoryOptions.inSampleSize = sample_size;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(
							avatarFile.getAbsolutePath(), bitmapFactoryOptions);
					int inverse_size = (640 / min_size) + 1;
					avatarBitmap = Bitmap.createScaledBitmap(tmpBitmap,
							inverse_size * bitmapFactoryOptions.outWidth,
							inverse_size * bitmapFactoryOptions.outHeight,
							false);
					// The full-size source is recycled as soon as the scaled copy exists, to limit
					// memory held by two bitmaps.
					if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				} else {
					bitmapFactoryOptions.inJustDecodeBounds = false;
					bitmapFactoryOptions.inSampleSize = sample_size;
					avatarBitmap = BitmapFactory.decodeFile(
							avatarFile.getAbsolutePath(), bitmapFactoryOptions);
				}
				// The resized bitmap is handed to saveBitmapToSd under avatarFileDir before
				// cropping; the crop screen is then pointed at avatarFile's path.
				ConstantClass.saveBitmapToSd(avatarFileDir, avatarBitmap, 100);
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("scale", true);
				// 设置是否可剪切
				intent.putExtra("crop", "true");
				// X方向上的比例
				intent.putExtra("aspectX", 1);
				// Y方向上的比例
				intent.putExtra("aspectY", 1);
				// 裁剪区的宽
				intent.putExtra("outputX", 640);
				// 裁剪区的高
				intent.putExtra("outputY", 640);
				// 是否返回数据
				intent.putExtra("return-data", false);
				// 是否进行人脸识别
				intent.putExtra("noFaceDetection", true);
				// 源文件的路径
				intent.putExtra("image-path",
						avatarFile.getAbsolutePath());
				startActivityForResult(intent, Constants.CROP_ACTIVITY);
			}
		} else if (requestCode == ConstantClass.SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The picked URI is opened three times in all: once for the bounds, then again for
				// the real decode, because the first stream is consumed and closed.
				Uri pictureUrl = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
					bitmapFactoryOptions.inJustDecodeBounds = true;
					InputStream in = cr.openInputStream(pictureUrl);
					avatarBitmap = BitmapFactory.decodeStream(in, null,
							bitmapFactoryOptions);
					in.close();
					int min_size = 0;
					if (bitmapFactoryOptions.outHeight <= bitmapFactoryOptions.outWidth) {
						min_size = bitmapFactoryOptions.outHeight;
					} else {
						min_size = bitmapFactoryOptions.outWidth;
					}
					int sample_size = min_size / 640;
					if (sample_size < 1) {
						sample_size = 1;
						bitmapFactoryOptions.inJustDecodeBounds = false;
						bitmapFactoryOptions.inSampleSize = sample_size;
						in = cr.openInputStream(pictureUrl);
						Bitmap tmpBitmap = BitmapFactory.decodeStream(in, null,
								bitmapFactoryOptions);
						in.close();
						int inverse_size = (640 / min_size) + 1;
						avatarBitmap = Bitmap.createScaledBitmap(tmpBitmap,
								inverse_size * bitmapFactoryOptions.outWidth,
								inverse_size * bitmapFactoryOptions.outHeight,
								false);
						if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
							tmpBitmap.recycle();
						}
					} else {
						bitmapFactoryOptions.inJustDecodeBounds = false;
						bitmapFactoryOptions.inSampleSize = sample_size;
						in = cr.openInputStream(pictureUrl);
						avatarBitmap = BitmapFactory.decodeStream(in, null,
								bitmapFactoryOptions);
						in.close();
					}
				} catch (IOException e) {
					// A stream failure ends the flow here, so no crop screen opens and the temp
					// file stays as created.
					e.printStackTrace();
					return;
				}
				ConstantClass.saveBitmapToSd(avatarFileDir, avatarBitmap, 100);
				// Unlike the camera path, the picker path recycles the bitmap right after saving;
				// the FILTER_PAGE branch reloads it before upload.
				if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
					avatarBitmap.recycle();
				}
				Intent intent = new Intent(this, CropImage.class);
				// 是否按比例缩放
				intent.putExtra("scale", true);
				// 设置是否可剪切
				intent.putExtra("crop", "true");
				// X方向上的比例
				intent.putExtra("aspectX", 1);
				// Y方向上的比例
				intent.putExtra("aspectY", 1);
				// 裁剪区的宽
				intent.putExtra("outputX", 640);
				// 裁剪区的高
				intent.putExtra("outputY", 640);
				// 是否返回数据
				intent.putExtra("return-data", false);
				// 是否进行人脸识别
				intent.putExtra("noFaceDetection", true);
				// 源文件的路径
				intent.putExtra("image-path",
						avatarFile.getAbsolutePath());
				startActivityForResult(intent, Constants.CROP_ACTIVITY);
			}
		} else if (requestCode == Constants.CROP_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// A successful crop passes the file name, not a path, to the filter screen under
				// the "fileUri" extra.
				Intent intent = new Intent(this, FilterPage.class);
				intent.putExtra("fileUri", avatarFileDir);
				startActivityForResult(intent, ConstantClass.FILTER_PAGE);
			} else {
				// Any non-OK crop result, including the user backing out, shows this toast.
				Toast.makeText(getApplicationContext(), "crop failed",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == ConstantClass.FILTER_PAGE) {
			if (resultCode == RESULT_OK && data != null) {
				// The filter screen may return a different file name, which replaces
				// avatarFileDir. The bitmap is reloaded from it because UploadAvatarTask refuses
				// to run when avatarBitmap is null.
				avatarFileDir = data
						.getStringExtra("fileUri");
				avatarBitmap = ConstantClass.loadBitmapFromSd(avatarFileDir);

				upLoadAvatarTask = new UploadAvatarTask();
				// The long-pressed cell's view is passed in so the uploaded photo's thumbnail
				// replaces that cell's image.
				upLoadAvatarTask.execute(imageViewClicked);
			}
		}
	}

	/**
	 * 获取新浪微博账号
	 */
	private String getXinlangWeiboAccount() {
		// The three getters read "platform_enabled" and return "" when no nickname has been
		// stored, which is also what clearSnsInfo tests against.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		return sharedPreferences.getString("account_xinlang_weibo", "");
	}

	/**
	 * 获取腾讯微博账号
	 */
	private String getTengxunWeiboAccount() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		return sharedPreferences.getString("account_tengxun_weibo", "");
	}

	/**
	 * 获取人人网账号
	 */
	private String getRenrenWangAccount() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Activity.MODE_PRIVATE);
		return sharedPreferences.getString("account_renren_wang", "");
	}

	/**
	 * save xinlang weibo status
	 * 
	 * @param status
	 */
	protected void saveXinlangWeiBoStatus(boolean status) {
		// The three status setters store a bound flag under each platform's own key; commit writes
		// synchronously before returning.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("xinlang_weibo", status);
		editor.commit();
	}

	/**
	 * save tengxun weibo status
	 * 
	 * @param status
	 */
	protected void saveTengxunWeiBoStatus(boolean status) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("tengxun_weibo", status);
		editor.commit();
	}

	/**
	 * save renren wang status
	 * 
	 * @param status
	 */
	protected void saveRenrenWangStatus(boolean status) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("renren_wang", status);
		editor.commit();
	}

	/**
	 * save xinlang account
	 * 
	 * @param account
	 */
	protected void saveXinlangWeiBoAccount(String account) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null or empty nickname is stored as "", so the getters never return null and
		// clearSnsInfo treats that platform as unbound.
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_xinlang_weibo", account);
		} else {
			editor.putString("account_xinlang_weibo", "");
		}
		editor.commit();
	}

	/**
	 * save tengxun account
	 * 
	 * @param account
	 */
	protected void saveTengxunWeiBoAccount(String account) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_tengxun_weibo", account);
		} else {
			editor.putString("account_tengxun_weibo", "");
		}
		editor.commit();
	}

	/**
	 * save renren account
	 * 
	 * @param account
	 */
	protected void saveRenrenWangAccount(String account) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"platform_enabled", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!TextUtils.isEmpty(account)) {
			editor.putString("account_renren_wang", account);
		} else {
			editor.putString("account_renren_wang", "");
		}
		editor.commit();
	}

	/**
	 * 退出糊泼时，清除社交网络的绑定信息
	 */
	private void clearSnsInfo() {
		// Unbinding is decided by the stored nickname, not by UMSnsService.isAuthorized, so a
		// platform whose nickname was never saved is left as it is.
		if (!getXinlangWeiboAccount().equals("")) {
			UMSnsService.writeOffAccount(this, SHARE_TO.SINA);
			saveXinlangWeiBoAccount("");
			saveXinlangWeiBoStatus(false);
		}
		if (!getTengxunWeiboAccount().equals("")) {
			UMSnsService.writeOffAccount(this, SHARE_TO.TENC);
			saveTengxunWeiBoAccount("");
			saveTengxunWeiBoStatus(false);
		}
		if (!getRenrenWangAccount().equals("")) {
			UMSnsService.writeOffAccount(this, SHARE_TO.RENR);
			saveRenrenWangAccount("");
			saveRenrenWangStatus(false);
		}
	}

	/**
	 * 清楚缓存异步类
	 * 
	 */
	class CleanDiskCache extends AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task is constructed, which happens on the UI thread in the cache row's
		 * click handler.
		 */
		ProgressDialog waitingDialog = new ProgressDialog(
				ProfileActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDialog.setMessage("正在清除...");
			waitingDialog.show();
			// Not cancelable, so the user waits until the deletion finishes.
			waitingDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Deletes the whole IMAGE_BASE_PATH tree recursively, including camera and filter
			// files as well as cached images.
			File imageFile = new File(ConstantClass.IMAGE_BASE_PATH);
			ConstantClass.deleteRecursive(imageFile);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			waitingDialog.dismiss();
			waitingDialog = null;
			Toast.makeText(ProfileActivity.this, "清除完毕", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Serves one cell per avatarUrlMap entry; because the keys are 0 to 3, the gallery position
	 * doubles as the map key.
	 */
	class GalleryAdapter extends BaseAdapter {
		private Context context;

		public GalleryAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return avatarUrlMap.size();
		}

		public Object getItem(int position) {
			return avatarUrlMap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// A fresh cell is inflated on every call and convertView is never reused, so each cell
			// always starts with an empty image view.
			convertView = layoutInflater.inflate(
					R.layout.avatar_content_in_info_page, null);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.avatarImageView);
			String url = avatarUrlMap.get(position);
			// The thumbnail URL is checked in the memory cache first, and only a miss queues a
			// download into this cell; a slot with no thumbnail URL stays blank.
			String thumb_url = Constants.getAvatarThumbUrl(url);
			if (!TextUtils.isEmpty(thumb_url)) {
				Bitmap avatarBitmap = ConstantClass
						.getBitmapFromMemCache(thumb_url);
				if (avatarBitmap != null) {
					imageView.setImageBitmap(avatarBitmap);
				} else if (imageDownLoader != null) {
					imageDownLoader.addNewMission(imageView, thumb_url);
					imageDownLoader.loadImage(thumb_url, imageView);
				}
			}
			return convertView;
		}
	}

	/**
	 * 上传头像异步类
	 * 
	 */
	class UploadAvatarTask extends AsyncTask<ImageView, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute to show the new thumbnail.
		 */
		private ImageView imageView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("头像上传...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 点击屏幕外可以消失对话框
			progressDialog.setCancelable(true);
			// Cancelling the dialog cancels this upload through the field and clears the field, so
			// a second cancel does nothing.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (upLoadAvatarTask != null
							&& upLoadAvatarTask.getStatus() != Status.FINISHED) {
						upLoadAvatarTask.cancel(true);
						upLoadAvatarTask = null;
					}
				}
			});
			progressDialog.show();
		}

		@Override
		protected String doInBackground(ImageView... params) {
			// The upload proceeds only with a target view, a temp file and a decoded bitmap;
			// otherwise null leads to the failure toast.
			imageView = params[0];
			if (imageView == null) {
				return null;
			}
			if (avatarFile == null || avatarBitmap == null) {
				return null;
			}
			// Cancellation is checked only before the request; once the upload call starts, it
			// runs to completion.
			if (isCancelled()) {
				return null;
			}
			try {
				// Sends the temp file with the account credentials and the slot index as a
				// multipart field named "upfile".
				ResultFromServer resultFromServer = HttpManagerClass
						.avatarUploadHttp(avatarFile, StaticClass.userInfo.email,
								StaticClass.userInfo.passWord, avatarIndex,
								"upfile", "https://www.server.example/mobile/upload");
				JSONObject resultJsonObject = resultFromServer.resultJsonObject;
				if (resultJsonObject == null) {
					return null;
				}
				// A missing "avatarUrl" key throws JSONException and yields null; on success the
				// temp file is deleted because the server now holds the photo.
				avatarUrl = resultJsonObject.getString("avatarUrl");
				if (avatarUrl == null) {
					return null;
				} else {
					avatarFile.delete();
				}
			} catch (JSONException e) {
				return null;
			}
			if (!TextUtils.isEmpty(avatarUrl)) {
				// Slots 0 to 3 map to the avatar and the three album fields; any other index
				// updates only the map entry.
				switch (avatarIndex) {
				case 0:
					StaticClass.userInfo.avatarUrl = avatarUrl;
					break;
				case 1:
					StaticClass.userInfo.album1 = avatarUrl;
					break;
				case 2:
					StaticClass.userInfo.album2 = avatarUrl;
					break;
				case 3:
					StaticClass.userInfo.album3 = avatarUrl;
					break;
				default:
					break;
				}
				// The map is updated so later gallery taps and adapter calls see the new URL; then
				// the whole userInfo record is written to the local database.
				avatarUrlMap.put(avatarIndex, avatarUrl);
				SQLiteManager sqLiteManager = new SQLiteManager(
						ProfileActivity.this);
				sqLiteManager.insertUserInfoTable(StaticClass.userInfo);
				return avatarUrl;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				// The thumbnail URL replaces everything from the last dot with "_thumb.jpg"; for
				// example, ".../p/123.png" becomes ".../p/123_thumb.jpg".
				String url =  avatarUrlMap.get(avatarIndex);
				int index = url.lastIndexOf(".");
				String thumb_url = url.substring(0, index) + "_thumb.jpg";
				Bitmap bitmap = ConstantClass
						.getBitmapFromMemCache(thumb_url);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else if (imageDownLoader != null) {
					imageDownLoader.addNewMission(imageView, thumb_url);
					imageDownLoader.loadImage(thumb_url, imageView);
				}
				Toast.makeText(ProfileActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ProfileActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取rp值
	class GetRpValue extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Posts the account credentials and server user id. A null response, a state other
			// than 1, or a JSON error all collapse to -1.
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("email", StaticClass.userInfo.email);
			hashMap.put("password",
					StaticClass.userInfo.passWord);
			hashMap.put("uid", StaticClass.userInfo.idInServer);
			// 失败返回null，成功返回jsonobject
			JSONObject jsonObject = HttpManagerClass.jsonPostHttp(hashMap,
					"rank", "https://www.server.example/mobile/rank");
			if (jsonObject == null) {
				return -1;
			} else {
				try {
					if (jsonObject.getInt("state") == 1) {
						return jsonObject.getInt("rank");
					} else {
						return -1;
					}
				} catch (JSONException e) {
					return -1;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1 is the failure value and shows "??"; any other integer is shown as the rank.
			if (result == -1) {
				rpTextView.setText("??");
			} else {
				rpTextView.setText((result) + "");
			}
		}

	}

	// 修改签名
	/**
	 * 创建一个看是否能成功的异步
	 * 
	 */
	class UpdateStatu extends AsyncTask<String, Void, Integer> {

		/**
		 * Kept so onPostExecute can show and store exactly the text that was sent.
		 */
		private String updateStatuString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("正在提交...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			// Overwrites the shared progress dialog's cancel listener so cancelling now cancels
			// this task instead of an earlier upload.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (updateStatuTask != null
							&& updateStatuTask.getStatus() != Status.FINISHED) {
						updateStatuTask.cancel(true);
						updateStatuTask = null;
					}
				}
			});
			progressDialog.show();
		}

		/**
		 * 返回值分别意思，-1签名为空，0发送失败，1发送成功
		 */
		@Override
		protected Integer doInBackground(String... Params) {
			this.updateStatuString = Params[0];
			// An empty signature returns -1 without a request; onPostExecute then only dismisses
			// the dialog and shows no toast.
			if (TextUtils.isEmpty(updateStatuString)) {
				return -1;
			}
			Map<String, Object> hashMap = new HashMap<String, Object>();
			// 用户的email
			hashMap.put("email", StaticClass.userInfo.email);
			hashMap.put("password",
					StaticClass.userInfo.passWord);
			hashMap.put("statu", updateStatuString);
			if (isCancelled()) {
				return 0;
			}
			// failed return null, else return jsonObject
			JSONObject jsonObject = HttpManagerClass.jsonPostHttp(hashMap,
					"updateStatu", "https://www.server.example/mobile/updateStatu");
			if (jsonObject == null) {
				return 0;
			} else {
				try {
					// The server's state is returned as is; only 0 and 1 produce a toast, and any
					// other value just closes the dialog.
					return jsonObject.getInt("state");
				} catch (JSONException e) {
					return 0;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result == -1) {
				// nothing to do
			} else if (result == 0) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				Toast.makeText(getApplicationContext(), "发送成功",
						Toast.LENGTH_SHORT).show();
				// On success the label, userInfo and the stored user record are all updated,
				// keeping the screen and the database in step.
				qianMingTextView.setText(updateStatuString);
				StaticClass.userInfo.statu = updateStatuString;
				SQLiteManager sqLiteManager = new SQLiteManager(
						getApplicationContext());
				sqLiteManager.insertUserInfoTable(StaticClass.userInfo);
			}
		}
	}

	// 获得新浪微博的账号名
	class GetXinlangAccount extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				return UMSnsService.getUserNickname(ProfileActivity.this,
						SHARE_TO.SINA);
			} catch (UMSNSException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Saving comes before the label update; setText with null shows empty text.
			saveXinlangWeiBoAccount(result);
			xinLangWeiBoTextView.setText(result);
		}
	}

	// 获得腾讯微博的账号名
	class GetTengxunAccount extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				return UMSnsService.getUserNickname(ProfileActivity.this,
						SHARE_TO.TENC);
			} catch (UMSNSException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			saveTengxunWeiBoAccount(result);
			tengXunWeiBoTextView.setText(result);
		}
	}

	// 获得人人网的账号名
	class GetRenrenAccount extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				return UMSnsService.getUserNickname(ProfileActivity.this,
						SHARE_TO.RENR);
			} catch (UMSNSException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			saveRenrenWangAccount(result);
			renRenWangTextView.setText(result);
		}
	}

	/**
	 * 重新从网络获取apk版本号，并与本地比较
	 */
	class UpdateApk extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getApkVersion();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Stores the server's version string in StaticClass for needUpdate and the dialog.
			StaticClass.versionCodeInServer = HttpManagerClass
					.getApkVersion("http://www.server.example/mobile/version");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A newer server version offers an update dialog; otherwise a toast shows the current
			// version.
			if (needUpdate()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ProfileActivity.this);
				alert.setTitle("琥珀升级")
						.setMessage(
								"当前版本为: " + StaticClass.versionCodeInLocale
										+ "\n" + "发现新版本,建议立即更新使用")
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming starts UpdateApkService to fetch the new
										// package; this screen takes no further part.
										startService(new Intent(
												ProfileActivity.this,
												UpdateApkService.class));
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				alert.create().show();
			} else {
				Toast.makeText(
						ProfileActivity.this,
						"当前版本为: " + StaticClass.versionCodeInLocale
								+ "\n" + "已经是最新版本", Toast.LENGTH_SHORT)
						.show();
			}
		}

		/**
		 * Parses both versions as floats; for example, local "1.2" and server "1.3" give true. Any
		 * parse failure, including a null string, returns false, so no update is offered.
		 */
		private boolean needUpdate() {
			try {
				float versionCodeInLocal = Float
						.parseFloat(StaticClass.versionCodeInLocale);
				float versionCodeInServer = Float
						.parseFloat(StaticClass.versionCodeInServer);
				if (versionCodeInLocal < versionCodeInServer) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}
}
