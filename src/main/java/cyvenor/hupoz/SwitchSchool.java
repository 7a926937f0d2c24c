/*
 * Shows a two-wheel dialog for picking a province and then a campus within it, and stores the
 * choice in StaticClass fields and an optional label. schoolSwitch is the entry point: when the
 * province and campus lists cached in StaticClass are both filled it opens the picker at once,
 * otherwise GetCampusCollegeTask fetches the data in the background behind a cancelable progress
 * dialog, parseCampus fills the cache, and onPostExecute opens the picker or shows a toast. The
 * picker builds per-wheel label and id lists from the cache, and its listeners keep provinceId,
 * campusId and campusName in step with the wheels. An optional caller task runs when either dialog
 * button is pressed.
 */
package cyvenor.hupoz;

import android.app.Activity;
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
import com.cyvenor.hupoz.mainpage.MainPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchSchool
{
	private Context context;
	
	private TextView showTextView ;

	/**
	 * The running download; the progress dialog's cancel listener cancels it and clears this
	 * field.
	 */
	private GetCampusCollegeTask getCampusCollegeTask;
	
	public WheelView provinceWheelView;
	public WheelView campusWheelView;

	/**
	 * Rows parsed from the server: provinces hold "id" and "name", campuses also hold "pid", the
	 * id of their province. They are copied into StaticClass after parsing.
	 */
	private ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> campuseList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Label lists and id lists are parallel and in wheel order, so wheel index i maps to label i
	 * and id i.
	 */
	private ArrayList<String> provinceContentList = new ArrayList<String>();
	private ArrayList<String> campusContentList = new ArrayList<String>();

	private ArrayList<Integer> provinceIdList = new ArrayList<Integer>();
	private ArrayList<Integer> campusIdList = new ArrayList<Integer>();

	/**
	 * Current selection, kept up to date by the wheel listeners; a null campusName means there is
	 * no campus to confirm.
	 */
	public int provinceId;
	public int campusId;
	public String campusName;

	/**
	 * Caller's task, run by both the confirm and the cancel button.
	 */
	private AsyncTask<Void, Void, ArrayList<String>> task;
	
	private ProgressDialog waitDailog;
	public Dialog dialog;
	
	private Activity currentActivity;

	/**
	 * The three constructors differ only in whether they set showTextView and task.
	 */
	public SwitchSchool(Context context)
	{
		this.context = context;
		
		waitDailog = new ProgressDialog(context);
		waitDailog.setMessage("正在穿越...");
		waitDailog.setCancelable(true);
		// Cancelling the progress dialog stops an unfinished download; a cancelled AsyncTask skips
		// onPostExecute, so neither the picker nor the toast appears.
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(getCampusCollegeTask != null && getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
		// The context must be an Activity or this cast throws ClassCastException.
		currentActivity = (Activity)context;
	}
	
	public SwitchSchool(Context context,TextView showTextView)
	{
		this.context = context;
		
		waitDailog = new ProgressDialog(context);
		waitDailog.setMessage("正在穿越...");
		waitDailog.setCancelable(true);
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(getCampusCollegeTask != null && getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
		currentActivity = (Activity)context;
		this.showTextView = showTextView;
	}

	public SwitchSchool(Context context,TextView showTextView,AsyncTask<Void, Void, ArrayList<String>> task)
	{
		this.context = context;
		
		waitDailog = new ProgressDialog(context);
		waitDailog.setMessage("正在穿越...");
		waitDailog.setCancelable(true);
		waitDailog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(getCampusCollegeTask != null && getCampusCollegeTask.getStatus() != AsyncTask.Status.FINISHED)
				{
					getCampusCollegeTask.cancel(true);
					getCampusCollegeTask = null;
				}
			}
		});
		currentActivity = (Activity)context;
		this.showTextView = showTextView;
		this.task = task;
	}
	
	public void schoolSwitch()
	{
		// The picker needs both lists, since it reads the first province id and filters campuses
		// by it.
		if(StaticClass.provinceList.size() != 0 && StaticClass.campuseList.size() != 0)
		{
				showCampusCollegePicker();
		}
		else
		{ 
			getCampusCollegeTask = new GetCampusCollegeTask();
			getCampusCollegeTask.execute();
		}
	}
	
	/**
	 * 获取院校信息的任务
	 * 
	 */
	class GetCampusCollegeTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			waitDailog.show();		
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Map<String,Object> postDataMap = new HashMap<String,Object>();			
			postDataMap.put("cmd", "getCampuses");
			
			ResultFromServer requestResultFromServer = null;
			
			// A task cancelled before it starts returns without sending the request.
			if(this.isCancelled())
			{
				return null;
			}
			else
			{
				requestResultFromServer = HttpManagerClass.postHttp(postDataMap, "getCampuses","http://www.campus-app.example/mobile/login");
			}
			
			JSONObject jasonObject = requestResultFromServer.resultJsonObject;
			JSONObject siginAnswer = null;
			// With no JSON nothing is parsed, the cache stays empty, and onPostExecute shows the
			// download-failure toast.
			if(jasonObject != null)
			{
				try 
				{
					siginAnswer = jasonObject.getJSONObject("campuses");
				} 
				catch (JSONException e1) 
				{
					// A response without a "campuses" object likewise leaves the cache empty.
					return null;
				}
				parseCampus(siginAnswer);
			}
			return null;
		}
		
		
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			waitDailog.dismiss();
			
			if(StaticClass.provinceList.size() != 0 && StaticClass.campuseList.size() != 0)
			{
				showCampusCollegePicker();
			}
			else
			{
				Toast.makeText(context, "院校信息下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 解析校园信息
	 * 
	 * @param coordinateJson
	 */
	private void parseCampus(JSONObject coordinateJson)
	{		
		// Each array entry's keys are scanned and only "id", "name" and, for campuses, "pid" are
		// kept, so {"id":5,"name":"X","code":"a"} becomes {id=5, name=X}; entries with none of
		// these keys are dropped.
		try
		{
			JSONArray provincesJsonArray = coordinateJson.getJSONArray("provinces");
			
			for(int i=0;i<provincesJsonArray.length();i++)
			{
				HashMap<String, Object> provinceHashMap = new HashMap<String, Object>();
				
				JSONObject provinceJson = provincesJsonArray.getJSONObject(i);
				
				Iterator<String> provinceFieldIterator = provinceJson.keys();
				
				while(provinceFieldIterator.hasNext())
				{
					String key = provinceFieldIterator.next();
					if (key.equals("id"))
					{		
						int provinceId = provinceJson.getInt("id");
						
						provinceHashMap.put(key, provinceId);
					}
					else if (key.equals("name"))
					{							
						String provinceName = provinceJson.getString(key);
						
						provinceHashMap.put(key, provinceName);
					}
				}
				if (!provinceHashMap.isEmpty())
				{
					provinceList.add(provinceHashMap);
				}
			}
			
			JSONArray campusesJsonArray = coordinateJson.getJSONArray("campuses");
			
			for(int i=0;i<campusesJsonArray.length();i++)
			{
				HashMap<String, Object> campusHashMap = new HashMap<String, Object>();
				
				JSONObject campusJson = campusesJsonArray.getJSONObject(i);
				
				Iterator<String> campusFieldIterator = campusJson.keys();
				
				while(campusFieldIterator.hasNext())
				{
					String key = campusFieldIterator.next();
					if (key.equals("id"))
					{		
						int campusId = campusJson.getInt(key);
						
						campusHashMap.put(key, campusId);
					}			
					else if(key.equals("name"))
					{
						String campusName = campusJson.getString(key);

						campusHashMap.put(key, campusName);
					}
					else if(key.equals("pid"))
					{
						int campusPid = campusJson.getInt(key);

						campusHashMap.put(key, campusPid);
					}
				}

				if (!campusHashMap.isEmpty())
				{
					campuseList.add(campusHashMap);
				}
			}
			
		}
		catch (Exception e)
		{
			// An exception stops parsing, but whatever was parsed up to that point is still copied
			// into the cache below.
			Log.v("注册页面", "解析json字符窜出错！");
		}
		
		// clone makes new lists that share the same row maps with this object's lists.
		StaticClass.provinceList = (ArrayList<HashMap<String, Object>>) provinceList.clone();
		StaticClass.campuseList = (ArrayList<HashMap<String, Object>>) campuseList.clone();
	}
	
	/**
	 * Rebuilds the province labels and ids in cache order, clearing the previous contents first so
	 * repeated calls do not append duplicates.
	 */
	private void partitionProvince()
	{
		provinceContentList.clear();
		provinceIdList.clear();
		
		for(int i=0; i< StaticClass.provinceList.size(); ++i)
		{
			provinceContentList.add((String) StaticClass.provinceList.get(i).get("name"));
			provinceIdList.add((Integer) StaticClass.provinceList.get(i).get("id"));
		}
	}
	
	/**
	 * Keeps only campuses whose "pid" equals gid; the cast unboxes the Integer, so ids are
	 * compared by value.
	 */
	private void partitionCampus(int gid)
	{
		campusContentList.clear();
		campusIdList.clear();
		
		for(int i=0; i< StaticClass.campuseList.size(); ++i)
		{
			if((Integer) StaticClass.campuseList.get(i).get("pid") == gid)
			{
				campusContentList.add((String) StaticClass.campuseList.get(i).get("name"));
				campusIdList.add((Integer) StaticClass.campuseList.get(i).get("id"));
			}		
		}
	}
	
	/**
	 * 选择院校的dialog	
	 */
	private void showCampusCollegePicker()
	{
		dialog = new Dialog(context);	
		dialog.setTitle("请选择要穿越的学校");
		View countryAndProvinceAndCityView = LayoutInflater.from(context).inflate(R.layout.province_campus_layout, null);			
		
		provinceWheelView = (WheelView) countryAndProvinceAndCityView.findViewById(R.id.provinceWheelView);
		campusWheelView = (WheelView) countryAndProvinceAndCityView.findViewById(R.id.campusWheelView);
		
		Button yesButton = (Button)countryAndProvinceAndCityView.findViewById(R.id.yesButton);
		Button noButton = (Button)countryAndProvinceAndCityView.findViewById(R.id.noButton);
		
		// The province wheel shows every cached province.
		partitionProvince();
		
		provinceWheelView.setAdapter(new MyAdapter(provinceContentList));
		provinceWheelView.setCyclic(false);
		provinceWheelView.setCurrentItem(0);		
		
		// This get(0) needs at least one province, which the callers ensure by opening the picker
		// only when the cache is not empty.
		provinceId = provinceIdList.get(0);
		
		// provinceWheel中字体大小
		provinceWheelView.TEXT_SIZE = ConstantClass.dp2px(context, 20);
		provinceWheelView.textLengthThreshold = 2;
		
		// The campus wheel starts with the campuses of the first province.
		partitionCampus(provinceId);
		
		campusWheelView.setAdapter(new MyAdapter(campusContentList));
		campusWheelView.setCyclic(false);
		campusWheelView.setCurrentItem(0);
		
		// A province with no campuses leaves id 0 and no name, and confirming then changes nothing.
		campusId = campusIdList.isEmpty() ? 0 : campusIdList.get(0);
		campusName = campusContentList.isEmpty() ? null : campusContentList.get(0);
		
		// campusWheel中字体大小
		campusWheelView.TEXT_SIZE = ConstantClass.dp2px(context, 20);		
		campusWheelView.textLengthThreshold = 8;

		yesButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				if (dialog != null)
				{
					// Only a MainPageActivity host writes the choice into the shared StaticClass
					// selection, and only when a campus is actually selected.
					if((currentActivity != null) && (currentActivity instanceof MainPageActivity) && (campusName != null))
					{
						StaticClass.campuseId = campusId;	
						StaticClass.campuseName = campusName;
					}
					
					if((showTextView != null) && (campusName != null))
					{
						showTextView.setText("@"+campusName);
					}
					
					if(task != null)
					{
						// The caller's task runs before the dialog closes, whether or not the
						// label or the shared selection changed.
						task.execute();
					}
					dialog.dismiss();
				}
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Cancelling still runs the caller's task, so it runs whichever button is pressed.
				if(task != null)
				{
					task.execute();
				}
				
				if(dialog != null)
				{
					dialog.dismiss();
				}
			}
		});
		
		provinceWheelView.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Indexes outside the id list are ignored, leaving the previous selection in
				// place.
				if ((newValue < 0) || (newValue >= provinceIdList.size()))
				{
					return;
				}
				// For example, with provinces [{id 3}, {id 5}], moving to index 1 sets provinceId
				// to 5 and the campus wheel then lists only the campuses with pid 5.
				provinceId = provinceIdList.get(newValue);
				
				partitionCampus(provinceId);
				
				// The campus list was rebuilt, so the wheel gets a new adapter and goes back to
				// its first item.
				campusWheelView.setAdapter(new MyAdapter(campusContentList));
				campusWheelView.setCurrentItem(0);
				
				// A province with no campuses leaves id 0 and no name.
				campusId = campusIdList.isEmpty() ? 0 : campusIdList.get(0);
				campusName = campusContentList.isEmpty() ? null : campusContentList.get(0);
				
			}
		});

		campusWheelView.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if ((newValue < 0) || (newValue >= campusIdList.size()))
				{
					return;
				}
				// The index is valid for both parallel lists, because they are filled together.
				campusId = campusIdList.get(newValue);
				campusName = campusContentList.get(newValue);
			}
		});
		
		dialog.setContentView(countryAndProvinceAndCityView);

		dialog.show();
	}

}
