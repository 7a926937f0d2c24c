/*
 * Shows the welcome screen, creates the image and APK directories, and stores the app version,
 * client type and screen size in StaticClass fields. It then runs an AsyncTask that fetches a
 * version string from the server and compares it with the installed version. A dialog offers to
 * start the update service when the server version is higher. In every branch the flow ends in
 * checkInfoAndJumpToGuidePage, which after a delay opens the guide page on first install.
 * Otherwise it opens the main page when the local database holds user info, or the register page.
 */
package com.cyvenor.hupoz.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.guide.GuideActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.service.UpdateApkService;

import java.io.File;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;

/**欢迎页
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomelayout);
		// initTask must run before the isFinishing check, because a missing SD card makes
		// fileDirBuild call finish().
		initTask();
		// 下面为更新检测代码
		if (!isFinishing()) {// SD卡异常时页面已关闭，不再检测和跳转
			new UpdateApk().execute();// 执行asyncTask，检测完成后跳转到下一个页面
		}
	}


	/**
	 * 
	 * <p>Title: initTask</p>  
	 * <p>Description: 初始化必要信息，如适配信息，设置存放图片的文件地址等</p>
	 */
	private void initTask() {
		fileDirBuild(ConstantClass.IMAGE_BASE_PATH);
		fileDirBuild(ConstantClass.APK_BASE_PATH);
		try {
			// If the package lookup throws, the exception is swallowed and StaticClass.cv keeps
			// whatever value it held before.
			StaticClass.cv = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		StaticClass.ct="android";
		Display display = getWindowManager().getDefaultDisplay();
		// Width and height come from the default display and are kept as shared static state.
		StaticClass.windowWidth = display.getWidth();
		StaticClass.windowHeight = display.getHeight();
	}
	
	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 *  首次安装时引导到引导页，否则判断数据库中的信息，然后引导到相应的页面
	 */
	private void checkInfoAndJumpToGuidePage(int timeSpan) {
		final SharedPreferences sharpPreferences = getSharedPreferences("hupoz_params", Context.MODE_PRIVATE);
		// The flag defaults to true when the key is absent, so a fresh install goes to the guide;
		// this class only reads it and never writes it.
		boolean isFirstSetupApp = sharpPreferences.getBoolean("isFirstToSetUpApp", true);
		if(isFirstSetupApp){
			// The Handler is created on the calling thread, the UI thread here, and runs after
			// timeSpan milliseconds. Finishing after startActivity keeps this screen out of the
			// back stack.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(WelcomeActivity.this,
							GuideActivity.class));
					overridePendingTransition(R.anim.enter_from_right_animation,
							R.anim.exit_fade_below);
					
					WelcomeActivity.this.finish();
				}
			}, timeSpan);
		}else{
			checkInfoAndJumpView(timeSpan);
		}
	}

	/**
	 * 
	 * <p>Title: checkInfoAndJumpView</p>  
	 * <p>Description: 检测本地数据库中的信息，然后引导到相应的页面</p>
	 */
	private final void checkInfoAndJumpView(int timeSpan) {
		// Queries the database synchronously on the UI thread before a destination is chosen.
		boolean dataIsOk = new SQLiteManager(this).isExistUserInfo();
		if (dataIsOk) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(WelcomeActivity.this,
							MainPageActivity.class));
					overridePendingTransition(R.anim.enter_from_right_animation,
							R.anim.exit_fade_below);
					
					WelcomeActivity.this.finish();
				}
			}, timeSpan);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(WelcomeActivity.this,
									RegisterActivity.class));
					overridePendingTransition(R.anim.enter_from_right_animation,
							R.anim.exit_fade_below);
					
					WelcomeActivity.this.finish();
				}
			}, timeSpan);
		}

	}

	/**
	 * 
	 * <p>
	 * Title: fileDirBuild
	 * </p>
	 * <p>
	 * Description: 创建独立的文件目录，SD卡不可用时关闭页面
	 * </p>
	 * 
	 * @param filePath
	 *            要创建的文件目录
	 */
	private void fileDirBuild(String filePath) {
		// Directories are only created when the storage state equals MEDIA_MOUNTED. Any other
		// state shows the toast and closes the page.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (SecurityException e) {
					// A SecurityException is only logged, and setup continues.
					Log.v("欢迎页面", "创建文件路径失败！");
				}
			}
		} else {
			Toast.makeText(WelcomeActivity.this.getApplicationContext(),
					"SD卡异常，修复后请重新登陆！", Toast.LENGTH_LONG).show();
			// finish() does not return from initTask, so later setup still runs; onCreate then skips
			// the update check and the jump to the next page.
			WelcomeActivity.this.finish();
		}

	}

	private boolean needUpdate() {
		try {
			// Example: local "1.2" and server "1.3" parse to 1.2 < 1.3 and return true. Local
			// "1.2" and server "1.10" parse to 1.2 and 1.1 and return false. Any parse failure,
			// including a null server value, is caught and gives false.
			float versionInLocal = Float
					.parseFloat(StaticClass.versionCodeInLocale);
			float versionInServer = Float
					.parseFloat(StaticClass.versionCodeInServer);
			if (versionInLocal < versionInServer)
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground off it, so the
	 * network call never blocks the screen.
	 */
	class UpdateApk extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// A failed lookup leaves versionCodeInLocale unchanged, and needUpdate then
				// compares with that old value.
				StaticClass.versionCodeInLocale = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.v("主页面", "获取本地apk版本号失败");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without a network, versionCodeInServer is not refreshed and keeps any earlier value.
			if (Constants.isNetworkAvailable(WelcomeActivity.this)) {
				StaticClass.versionCodeInServer = HttpManagerClass
						.getApkVersion("http://www.app.example/mobile/version");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (needUpdate()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						WelcomeActivity.this);
				alert.setTitle("琥珀升级")
						.setMessage(
								"当前版本为: "
										+ StaticClass.versionCodeInLocale
										+ "\n发现新版本,建议立即更新使用")
						.setPositiveButton("更新",new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										startService(new Intent(WelcomeActivity.this,UpdateApkService.class));
										// Navigation continues while the service runs, so either
										// button, and Back or a touch outside, leads on to the next page.
										checkInfoAndJumpToGuidePage(ConstantClass.WELCOME_ACTIVITY_TIME_SPAN);
									}
								})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										checkInfoAndJumpToGuidePage(ConstantClass.WELCOME_ACTIVITY_TIME_SPAN);//直接跳转到下一个页面
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									checkInfoAndJumpToGuidePage(ConstantClass.WELCOME_ACTIVITY_TIME_SPAN);
								}
							});
				alert.create().show();
			} else {
				// With no update needed, or versions that cannot be compared, the app moves
				// straight on to the next page.
				checkInfoAndJumpToGuidePage(ConstantClass.WELCOME_ACTIVITY_TIME_SPAN);
			}

		}
	}

}
