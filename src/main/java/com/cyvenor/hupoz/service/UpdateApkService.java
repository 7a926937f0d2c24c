/*
 * Downloads the APK for the server's version code into a local file, showing progress in a
 * status-bar notification, then accepts the file only if it has this app's package name and
 * signatures. onCreate starts one DownLoadLatestApk task. Its doInBackground builds the
 * notification fields that getLatestApk then updates. Its onPostExecute either turns the
 * notification into an install prompt for the file or shows a failure toast, and in both cases
 * stops the service.
 */
package com.cyvenor.hupoz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

public class UpdateApkService extends Service{ 
	// 通知栏  
    private NotificationManager updateNotificationManager = null;  
    // 通知栏消息  
    private Notification updateNotification = null;  
    // 通知栏消息Intent  
    private Intent updateIntent = null;  
    private PendingIntent updatePendingIntent = null;  
    
    /**
     * Returning null means clients cannot bind, so the service can only be started.
     */
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per service instance, so starting the service again while it is alive
		// does not launch a second download.
		new DownLoadLatestApk().execute();
	}
	
	/**
	 * Returns true only when the file parses as an archive with at least one signature, its
	 * package name equals this app's, and its signature array matches the installed one element by
	 * element in order. A missing own package also yields false.
	 */
	private boolean isSignedLikeThisApp(File apkFile){
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
			return false;
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Overwrites ApkFile with the body of url and returns true only for an HTTP 200 response whose
	 * reads, writes and stream closes all succeed.
	 */
	private boolean getLatestApk(String url, File ApkFile){
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		//获得文件输出流
		try {
			// If opening fails, fos stays null; the first write then throws, and the catch below
			// returns false.
			fos = new FileOutputStream(ApkFile, false);
		} catch (FileNotFoundException e) {
			Log.v("主页面", "apk文件创建失败");
		}
		//数据接收
		try {
			URL apkUrl = new URL(url);
			conn = (HttpURLConnection) apkUrl.openConnection();
			conn.setDoInput(true);		
			conn.connect();
			// Any status other than 200 returns false, and the finally block still disconnects and
			// closes.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				if(is != null){
					int updateTotalSize = conn.getContentLength();
					int totalSize = 0 , n =0 , percent = 0;
					byte[] buf = new byte[1024];
					while((n = is.read(buf)) > 0){ 
						fos.write(buf, 0, n);
						totalSize += n;
						// The 100L keeps the multiplication in long, so large files do not
						// overflow int. With a length of 1,000,000, the first update comes at
						// 60,000 bytes (6 - 0 > 5, so percent becomes 6), and the next one only
						// above 11%. The final byte always forces an update.
						if((totalSize*100L/updateTotalSize - percent >5)|| totalSize == updateTotalSize){
							percent = (int)(totalSize*100L/updateTotalSize);
					        updateNotification.setLatestEventInfo(UpdateApkService.this, "正在下载", (totalSize*100L/updateTotalSize)+"%", updatePendingIntent);
							updateNotificationManager.notify(0, updateNotification);  
						}
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			// Covers a malformed URL, network and write errors, all reported as false.
			return false;
		} finally {
			// A return inside finally replaces the try's result, so a failed close turns a
			// finished download into false.
			if(conn != null)
				conn.disconnect();
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Log.v("主页面", "关闭文件流失败");
					return false;
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Log.v("主页面", "关闭文件流失败");
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread; 1 means
	 * downloaded and verified, 0 means failed.
	 */
	class DownLoadLatestApk extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			//APK地址
			String apkName = "hupoz_"+StaticClass.versionCodeInServer+".apk";
			String filePath = ConstantClass.APK_BASE_PATH + apkName;
			StaticClass.apkFile = new File(filePath);
			if(!StaticClass.apkFile.exists()){
				try {
					StaticClass.apkFile.createNewFile();
				} catch (IOException e) {
					// Returning here leaves the notification fields null, but the failure branch
					// of onPostExecute does not use them.
					return 0;
				}
			}
			
			// These must exist before getLatestApk runs, because its progress updates write to
			// them.
			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
            // 定义Notification的各种属性  
            updateNotification =new  Notification();  
            // An empty Intent serves as the content intent during the download; onPostExecute
            // replaces it.
            updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0x85, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);  
            updateNotification.icon = R.drawable.logo;  //通知栏标示所用的图标  
            updateNotification.tickerText = "开始下载";  
            updateNotification.setLatestEventInfo(UpdateApkService.this, "琥珀", "0%", updatePendingIntent);  
			
			// Because of the &&, the signature check runs only after a successful download.
			boolean downloaded = getLatestApk("http://downloads.example/static/"+apkName, StaticClass.apkFile)
					&& isSignedLikeThisApp(StaticClass.apkFile);
			return downloaded ?1:0;
		}
		
		
		//根据返回结果判断是否更新成功
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == 1){
				Toast.makeText(UpdateApkService.this, "更新成功，您可以点击通知栏中的提示完成安装！", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.fromFile(StaticClass.apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setDataAndType(uri, "application/vnd.android.package-archive");
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            // Tapping the notification now opens the package installer view for the downloaded
	            // file.
	            updatePendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0x86, intent, 0);
	            
	            updateNotification.defaults = Notification.DEFAULT_SOUND; //声音默认  
	            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	            updateNotification.flags |=  Notification.FLAG_AUTO_CANCEL;
	            updateNotification.setLatestEventInfo(UpdateApkService.this, "琥珀", "下载完成,点击安装。", updatePendingIntent);  
	            // Id 0 is the same one the progress updates used, so this replaces the progress
	            // notification.
	            updateNotificationManager.notify(0, updateNotification);
			}else {
				Toast.makeText(UpdateApkService.this, "更新失败", Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so the service ends once the result is shown.
			stopSelf();
		}
	}
	
}
