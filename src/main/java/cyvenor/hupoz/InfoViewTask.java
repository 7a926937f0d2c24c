/*
 * Fetches another user's profile from the server on a background thread and opens the profile
 * screen with it, or shows a failure toast. The constructor stores the target user id and optional
 * campus and college names, and viewInfoOfOthers starts an InfoTask. onPreExecute shows a progress
 * dialog, doInBackground posts the id with the signed-in user's email and password and extracts
 * the "info" object, and onPostExecute dismisses the dialog and turns that object into intent
 * extras for ProfileOfOthersActivity.
 */
package cyvenor.hupoz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvenor.hupoz.profile.ProfileOfOthersActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoViewTask {
	private int userId;
	/**
	 * Must be an Activity, because onPostExecute casts it to start the profile screen and set the
	 * transition.
	 */
	private Context context;
	/**
	 * Either name may be null; onPostExecute fills a null one from the server reply.
	 */
	private String campusName;
	private String collegeName;
	public InfoViewTask(Context context,int id,String campusName,String collegeName) {
		this.userId=id;
		this.context=context;
		this.campusName=campusName;
		this.collegeName=collegeName;
	}
	
	public void viewInfoOfOthers(){
		// A new task is built on each call because an AsyncTask instance can execute only once.
		new InfoTask().execute();
	}
	
	class InfoTask extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在载入对方信息。。。");
            // Back dismisses only the dialog; the request keeps running and onPostExecute still
            // acts on its result.
            progressDialog.setCancelable(true);
            progressDialog.show();
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null unless the reply carries an "info" object; null leads to the failure
			// toast.
			JSONObject jsonObject = null;
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id", userId);
			// StaticClass.userInfo must be assigned before this runs, or this line throws on the
			// background thread.
			map1.put("email", StaticClass.userInfo.email);
			map1.put("password", StaticClass.userInfo.passWord);
			final String method = "userInfo";
			final String URL = "https://www.service.example/mobile/userInfo";
			ResultFromServer result = HttpManagerClass.postHttp(map1,method, URL);
			JSONObject myJsonObject = result.resultJsonObject;
			if (myJsonObject != null) {
				try {
					// getJSONObject throws when "info" is missing or not an object; the exception
					// is caught and null is returned.
					jsonObject = myJsonObject.getJSONObject("info");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// Dismissed first, so the dialog closes on the success and the failure paths alike.
			progressDialog.dismiss();
			progressDialog=null;
			if (jsonObject != null) {
				try {
					// Any missing key from here on throws JSONException, which skips the launch
					// and shows the same toast as a null reply.
					String avatar_url = jsonObject.getString("avatar_url");
					String avatar_1 = jsonObject.getString("avatar_1");
					String avatar_2 = jsonObject.getString("avatar_2");
					String avatar_3 = jsonObject.getString("avatar_3");
					String email = jsonObject.getString("email");
					String user_name = jsonObject.getString("user_name");
					String statu = jsonObject.getString("statu");
					int sex = jsonObject.getInt("sex");
					int rank=jsonObject.getInt("rank");
					// A name given to the constructor takes precedence; only a null one is
					// replaced from the reply.
					if(campusName==null){
						campusName = jsonObject.getString("campus_name");
					}
					if(collegeName==null){
						collegeName= jsonObject.getString("college_name");
					}
					Intent intentJump = new Intent(context,ProfileOfOthersActivity.class);
					intentJump.putExtra("avatar_url", avatar_url);
					intentJump.putExtra("avatar_1", avatar_1);
					intentJump.putExtra("avatar_2", avatar_2);
					intentJump.putExtra("avatar_3", avatar_3);
					intentJump.putExtra("email", email);
					intentJump.putExtra("user_name", user_name);
					intentJump.putExtra("sex", sex);
					intentJump.putExtra("campus_name", campusName);
					intentJump.putExtra("college_name", collegeName);
					intentJump.putExtra("user_id", userId);
					intentJump.putExtra("statu", statu);
					// The request code ConstantClass.OTHER_INFO_PAGE lets the calling activity
					// recognise this screen's result.
					intentJump.putExtra("rank", rank);
					((Activity) context).startActivityForResult(intentJump,
							ConstantClass.OTHER_INFO_PAGE);
					((Activity) context).overridePendingTransition(R.anim.enter_from_right_animation, R.anim.exit_fade_below);
				} catch (JSONException e) {
					Toast.makeText(context, "载入对方信息失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "载入对方信息失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
