/*
 * Lets the user pick a province, campus and college on three linked wheels in a dialog, loading
 * the lists from a server once and keeping them in the static lists of StaticClass.
 * downLoadSchoolInfo opens the picker at once when all three cached lists are non-empty; otherwise
 * GetCampusCollegeTask shows the progress dialog, posts the getColleges command, and parses the
 * reply into that cache on a worker thread. Back on the UI thread it opens the picker or shows a
 * toast. Campus rows link to a province through pid, and college rows link to a campus through
 * cid. Turning a wheel refills the wheels below it and updates the public id fields. Confirming
 * copies the shown campus and college names into the text view given to the third constructor.
 */
package cyvenor.hupoz;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amo.demo.wheelview.MyAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchool {

	private Context context = null;
	private Activity currentActivity = null;
	private ActivityGroup activityGroup = null;
	// 等待网络进度框
	private ProgressDialog waitDailog = null;
	// 下载院校信息的线程对象
	private GetCampusCollegeTask getCampusCollegeTask = null;
	// 学校信息下载成功后，用于显示滚轮信息
	public Dialog dialog = null;
	public WheelView provinceWheelView = null;
	public WheelView campusWheelView = null;
	public WheelView collegeWheelView = null;
	private TextView campusTextViewInDialog = null;
	private TextView collegeTextViewInDialog = null;
	// 下面三个整型变量，用于保存滚轮所在位置处的id号
	public int provinceId = 0;
	public int campusId = 0;
	public int collegeId = 0;
	// 用于显示id对应的String的ArrayList
	private ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> campuseList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> collegeList = new ArrayList<HashMap<String, Object>>();
	// 用于存放滚轮中显示的内容
	private ArrayList<String> provinceContentList = new ArrayList<String>();
	private ArrayList<String> campusContentList = new ArrayList<String>();
	private ArrayList<String> collegeContentList = new ArrayList<String>();
	// 用于存放省份、校区、学院Id的ArrayList
	private ArrayList<Integer> provinceIdList = new ArrayList<Integer>();
	private ArrayList<Integer> campusIdList = new ArrayList<Integer>();
	private ArrayList<Integer> collegeIdList = new ArrayList<Integer>();
	// 用于显示所选学校校区的TextView
	private TextView campusNameShowTextView = null;

	/**
	 * Cancelling the progress dialog stops a download that has not finished, passing true so the
	 * worker thread may be interrupted. A cancelled AsyncTask runs onCancelled instead of
	 * onPostExecute, so neither the picker nor the failure toast appears.
	 */
	public ChooseSchool(Context context) {
		super();
		this.context = context;
		// 初始化进度条控件
		waitDailog = new ProgressDialog(this.context);
		waitDailog.setMessage("学校数据导入ing");
		waitDailog.setCancelable(true);
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getCampusCollegeTask != null
						&& getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED) {
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
	}

	/**
	 * Same progress-dialog setup as the first constructor, and it also keeps the activity group.
	 */
	public ChooseSchool(Context context, ActivityGroup activityGroup) {
		super();
		this.context = context;
		// 初始化进度条控件
		waitDailog = new ProgressDialog(this.context);
		waitDailog.setMessage("学校数据导入ing");
		waitDailog.setCancelable(true);
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getCampusCollegeTask != null
						&& getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED) {
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
		this.activityGroup = activityGroup;
	}

	public ChooseSchool(Context context, TextView showTextView) {
		super();
		this.context = context;
		// 初始化进度条控件
		waitDailog = new ProgressDialog(this.context);
		waitDailog.setMessage("学校数据导入ing");
		waitDailog.setCancelable(true);
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getCampusCollegeTask != null
						&& getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED) {
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
		// Only this constructor sets the target text view. With the other two it stays null, so
		// confirming the picker writes to no outside view.
		campusNameShowTextView = showTextView;
	}

	// 下载学校信息的方法
	public void downLoadSchoolInfo() {
		// The cache counts as loaded only when all three static lists are non-empty. With
		// provinces and campuses cached but no colleges, the whole set is fetched again.
		if (StaticClass.provinceList.size() != 0
				&& StaticClass.campuseList.size() != 0
				&& StaticClass.collegeList.size() != 0) {
			showCampusCollegePicker();
		} else {
			getCampusCollegeTask = new GetCampusCollegeTask();
			getCampusCollegeTask.execute();
		}
	}

	// 解析校区及学院JSONObject的方法
	private void parseCollege(JSONObject collegeJsonObject) {
		// Runs on the worker thread from doInBackground. For each element of the three arrays it
		// keeps only id (int) and name (string), plus pid for campuses and cid for colleges, and
		// ignores every other key.
		int i = 0;
		JSONArray tempJsonArray = null;
		JSONObject tempJsonObject = null;
		Iterator<String> keys = null;
		String tempKey = null;

		// Any exception, such as a missing array or an id that is not a number, stops parsing at
		// that point. Rows added before it stay and are still copied below. If the colleges array
		// fails, provinces and campuses are cached but colleges is empty, so onPostExecute shows
		// the toast.
		try {
			tempJsonArray = collegeJsonObject.getJSONArray("provinces");
			for (i = 0; i < tempJsonArray.length(); i++) {
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				// 获取对应的JSONArray中的JSONObject
				tempJsonObject = tempJsonArray.getJSONObject(i);
				// 获取JSONObject的key的值
				keys = tempJsonObject.keys();
				while (keys.hasNext()) {
					// 获取JSONObject每一个key的值
					tempKey = keys.next();
					if (tempKey.equals("id")) {
						// 获得JSONObject key的value
						int id = tempJsonObject.getInt(tempKey);
						tempHashMap.put(tempKey, id);
					} else if (tempKey.equals("name")) {
						// 获得JSONObject key的value
						String name = tempJsonObject.getString(tempKey);
						tempHashMap.put(tempKey, name);
					}
				}
				// An element with none of the kept keys is not added.
				if (!tempHashMap.isEmpty()) {
					provinceList.add(tempHashMap);
				}
			}

			tempJsonArray = collegeJsonObject.getJSONArray("campuses");
			for (i = 0; i < tempJsonArray.length(); i++) {
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				// 获取对应的JSONArray中的JSONObject
				tempJsonObject = tempJsonArray.getJSONObject(i);
				// 获取JSONObject的key的值
				keys = tempJsonObject.keys();
				while (keys.hasNext()) {
					// 获取JSONObject每一个key的值
					tempKey = keys.next();
					if (tempKey.equals("id")) {
						// 获得JSONObject key的value
						int id = tempJsonObject.getInt(tempKey);
						tempHashMap.put(tempKey, id);
					} else if (tempKey.equals("name")) {
						// 获得JSONObject key的value
						String name = tempJsonObject.getString(tempKey);
						tempHashMap.put(tempKey, name);
					} else if (tempKey.equals("pid")) {
						int pid = tempJsonObject.getInt(tempKey);
						tempHashMap.put(tempKey, pid);
					}
				}
				if (!tempHashMap.isEmpty()) {
					campuseList.add(tempHashMap);
				}
			}

			tempJsonArray = collegeJsonObject.getJSONArray("colleges");
			for (i = 0; i < tempJsonArray.length(); i++) {
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				// 获取对应的JSONArray中的JSONObject
				tempJsonObject = tempJsonArray.getJSONObject(i);
				// 获取JSONObject的key的值
				keys = tempJsonObject.keys();
				while (keys.hasNext()) {
					// 获取JSONObject每一个key的值
					tempKey = keys.next();
					if (tempKey.equals("id")) {
						// 获得JSONObject key的value
						int id = tempJsonObject.getInt(tempKey);
						tempHashMap.put(tempKey, id);
					} else if (tempKey.equals("name")) {
						// 获得JSONObject key的value
						String name = tempJsonObject.getString(tempKey);
						tempHashMap.put(tempKey, name);
					} else if (tempKey.equals("cid")) {
						int pid = tempJsonObject.getInt(tempKey);
						tempHashMap.put(tempKey, pid);
					}
				}
				if (!tempHashMap.isEmpty()) {
					collegeList.add(tempHashMap);
				}
			}
		} catch (Exception e) {
			Log.v("注册页面", "解析json字符窜出错！");
		}

		// The static cache is replaced with shallow copies whatever the parse outcome. The row
		// maps themselves are shared between these lists and the static ones. Later instances skip
		// the download once all three lists are non-empty.
		StaticClass.provinceList = (ArrayList<HashMap<String, Object>>) provinceList
				.clone();
		StaticClass.campuseList = (ArrayList<HashMap<String, Object>>) campuseList
				.clone();
		StaticClass.collegeList = (ArrayList<HashMap<String, Object>>) collegeList
				.clone();
	}

	// 对省份信息进行解析
	private void partitionProvince() {
		// The lists are cleared first so a refill does not append to the previous contents.
		// Provinces keep the order of the cached list.
		provinceContentList.clear();
		provinceIdList.clear();
		for (int i = 0; i < StaticClass.provinceList.size(); i++) {
			provinceContentList.add((String) StaticClass.provinceList.get(i)
					.get("name"));
			provinceIdList.add((Integer) StaticClass.provinceList.get(i).get(
					"id"));
		}
	}

	// 对校区信息进行解析
	private void partitionCampus(int provinceId) {
		int id = provinceId;
		campusContentList.clear();
		campusIdList.clear();
		for (int i = 0; i < StaticClass.campuseList.size(); i++) {
			// Every cached campus row must carry pid, because the null from a missing key cannot
			// be unboxed to compare. For example, campuses {id 10, pid 3} and {id 11, pid 4} with
			// province 3 give names [name of 10] and ids [10].
			if (((Integer) StaticClass.campuseList.get(i).get("pid")) == id) {
				campusContentList.add((String) StaticClass.campuseList.get(i)
						.get("name"));
				campusIdList.add((Integer) StaticClass.campuseList.get(i).get(
						"id"));
			}
		}
	}

	// 对学院信息进行解析
	private void partitionCollege(int campusId) {
		int id = campusId;
		collegeContentList.clear();
		collegeIdList.clear();
		for (int i = 0; i < StaticClass.collegeList.size(); i++) {
			// Colleges are matched the same way through cid, so every cached college row must
			// carry cid.
			if (((Integer) StaticClass.collegeList.get(i).get("cid")) == id) {
				collegeContentList.add((String) StaticClass.collegeList.get(i)
						.get("name"));
				collegeIdList.add((Integer) StaticClass.collegeList.get(i).get(
						"id"));
			}
		}
	}

	// 显示校区和学院选择滚动框
	private void showCampusCollegePicker() {
		// Each call builds a new dialog and new wheels. The first entry of every level is
		// preselected and its id stored.
		// Cancelling the picker puts back the ids it was opened with.
		final int openedCampusId = campusId;
		final int openedCollegeId = collegeId;
		dialog = new Dialog(context);
		dialog.setTitle("请选择学校和学院");
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.province_campus_college_layout, null);
		provinceWheelView = (WheelView) dialogView
				.findViewById(R.id.provinceWheelView);
		campusWheelView = (WheelView) dialogView
				.findViewById(R.id.campusWheelView);
		collegeWheelView = (WheelView) dialogView
				.findViewById(R.id.collegeWheelView);
		Button yesButton = (Button) dialogView.findViewById(R.id.yesButton);
		Button noButton = (Button) dialogView.findViewById(R.id.noButton);
		campusTextViewInDialog = (TextView) dialogView
				.findViewById(R.id.campusTextView);
		collegeTextViewInDialog = (TextView) dialogView
				.findViewById(R.id.collegeTextView);

		// 对省份信息进行解析
		partitionProvince();
		provinceWheelView.setAdapter(new MyAdapter(provinceContentList));
		provinceWheelView.setCyclic(false);
		provinceWheelView.setCurrentItem(0);
		// Safe only because callers open the picker after checking that the cached province list
		// is non-empty, and partitionProvince copies every row.
		provinceId = provinceIdList.get(0);
		provinceWheelView.TEXT_SIZE = ConstantClass.dp2px(context, 20);
		provinceWheelView.textLengthThreshold = 2;

		// 对校区信息进行解析
		partitionCampus(provinceId);
		campusWheelView.setAdapter(new MyAdapter(campusContentList));
		campusWheelView.setCyclic(false);
		campusWheelView.setCurrentItem(0);
		// A province or campus with no entries below it leaves id 0 and an empty label.
		campusId = campusIdList.isEmpty() ? 0 : campusIdList.get(0);
		campusTextViewInDialog.setText(campusContentList.isEmpty() ? "" : campusContentList.get(0));
		campusWheelView.TEXT_SIZE = ConstantClass.dp2px(context, 20);
		campusWheelView.textLengthThreshold = 4;

		// 对学院信息进行解析
		partitionCollege(campusId);
		collegeWheelView.setAdapter(new MyAdapter(collegeContentList));
		collegeWheelView.setCyclic(false);
		collegeWheelView.setCurrentItem(0);
		collegeId = collegeIdList.isEmpty() ? 0 : collegeIdList.get(0);
		collegeTextViewInDialog.setText(collegeContentList.isEmpty() ? "" : collegeContentList.get(0));
		collegeWheelView.TEXT_SIZE = ConstantClass.dp2px(context, 20);
		collegeWheelView.textLengthThreshold = 4;

		// Confirming changes no id, since the wheel listeners already stored them. dismiss does
		// not fire the cancel listener, so the chosen ids are kept.
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows campus and college separated by a space; campus A and college B give "A
				// B". With no campus shown the text is left empty.
				if (dialog != null) {
					if (campusNameShowTextView != null) {
						campusNameShowTextView.setText((campusTextViewInDialog
								.getText()
								+ " "
								+ collegeTextViewInDialog.getText()).trim());
					}
					dialog.dismiss();
				}
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					// The dialog's campus label is cleared. The outer text view keeps its value,
					// and the cancel listener puts the ids back.
					campusTextViewInDialog.setText("");
					dialog.cancel();
				}
			}
		});

		// Also reached by the back key.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				campusId = openedCampusId;
				collegeId = openedCollegeId;
			}
		});

		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Positions outside the id list are ignored. A province change resets both lower
				// wheels to their first entry and stores those ids.
				if (newValue >= 0 && newValue < provinceIdList.size()) {
					provinceId = provinceIdList.get(newValue);
					partitionCampus(provinceId);
					campusWheelView.setAdapter(new MyAdapter(campusContentList));
					campusWheelView.setCurrentItem(0);
					campusId = campusIdList.isEmpty() ? 0 : campusIdList.get(0);
					campusTextViewInDialog.setText(campusContentList.isEmpty() ? "" : campusContentList.get(0));
					// Uses the campusId just set, which is 0 when the new province has no campus.
					partitionCollege(campusId);
					collegeWheelView
							.setAdapter(new MyAdapter(collegeContentList));
					collegeWheelView.setCurrentItem(0);
					collegeId = collegeIdList.isEmpty() ? 0 : collegeIdList.get(0);
					collegeTextViewInDialog.setText(collegeContentList.isEmpty() ? "" : collegeContentList.get(0));
				}
			}
		});

		campusWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A campus change leaves the province alone and refills only the college wheel.
				if (newValue >= 0 && newValue < campusIdList.size()) {
					campusId = campusIdList.get(newValue);
					partitionCollege(campusId);
					collegeWheelView
							.setAdapter(new MyAdapter(collegeContentList));
					collegeWheelView.setCurrentItem(0);
					// newValue was checked against campusIdList, which has the same length as
					// campusContentList, so this lookup stays in range.
					campusTextViewInDialog
							.setText(campusContentList.get(newValue));
					collegeTextViewInDialog.setText(collegeContentList.isEmpty() ? "" : collegeContentList.get(0));
					collegeId = collegeIdList.isEmpty() ? 0 : collegeIdList.get(0);
				}
			}
		});

		collegeWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A college change only updates the college id and its label.
				if (newValue >= 0 && newValue < collegeIdList.size()) {
					collegeId = collegeIdList.get(newValue);
					collegeTextViewInDialog
							.setText(collegeContentList.get(newValue));
				}
			}
		});

		// The wheels already have their adapters, first items and listeners before the dialog is
		// shown.
		dialog.setContentView(dialogView);
		dialog.show();
	}

	// 下载学校信息的线程类
	class GetCampusCollegeTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before the worker starts, so the progress dialog is visible for
		 * the whole request.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 打开进度框
			waitDailog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 拼接需要发送到服务器上的信息
			Map<String, Object> valuePairs = new HashMap<String, Object>();
			valuePairs.put("cmd", "getColleges");
			// Cancellation is checked once, before the request. A cancel during the request does
			// not stop parsing.
			if (!isCancelled()) {
				ResultFromServer resultFromServer = HttpManagerClass.postHttp(
						valuePairs, "getColleges",
						"http://www.campus-app.example/mobile/login");
				// A null result object leaves the static cache unchanged, so onPostExecute shows
				// the toast unless the cache was already full.
				if (resultFromServer.resultJsonObject != null) {
					JSONObject collegeJsonObject = null;
					// When the reply has no colleges object, the task returns without parsing.
					try {
						collegeJsonObject = resultFromServer.resultJsonObject
								.getJSONObject("colleges");
					} catch (JSONException e) {
						return null;
					}
					parseCollege(collegeJsonObject);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			waitDailog.dismiss();
			if (StaticClass.provinceList.size() != 0
					&& StaticClass.campuseList.size() != 0
					&& StaticClass.collegeList.size() != 0) {
				showCampusCollegePicker();
			} else {
				Toast.makeText(context, "院校信息下载失败，请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
