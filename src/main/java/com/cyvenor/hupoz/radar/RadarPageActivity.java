/*
 * Runs an augmented-reality radar screen: a camera preview sits behind a translucent GL surface,
 * and the accelerometer and magnetic sensors steer where the GL camera looks. A background task
 * posts the user's profile and location to the server, parses the nearby users, keeps those within
 * 1000 m and maps each onto a ground plane in GL units. On each frame the GL thread projects every
 * visible user to screen pixels and posts view updates back to the main thread through the
 * handler. Three pieces of state are shared across threads: aRcontentViews (swapped whole by the
 * task, read by the GL thread), the renderer's look-at fields (written by the sensor callback) and
 * the filters' old values. resourseMap must run before the task starts, because the task's UI
 * callbacks use views that it looks up.
 */
package com.cyvenor.hupoz.radar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.constant.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ARcontentView;
import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.PlayMusic;
import cyvenor.hupoz.R;
import cyvenor.hupoz.RadarInAR;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.UserNearBy;

public class RadarPageActivity extends Activity {
	
	private Camera camera;
	private SurfaceView cameraSurfaceView;
	private SensorManager sensorManager;
	private SensorEventListener sensorEventListener;
	
	/**
	 * Last filtered outputs of the two low-pass filters, in degrees: azimuth on a 0–360 scale and
	 * the vertical angle on a 0–180 scale; both start at 0.
	 */
	private float oldValue360;
	private float oldValue180;
	
	/**
	 * Set when each sensor has delivered a reading since the last orientation update. Both must be
	 * true before a rotation matrix is built, and both are then cleared, so every update uses a
	 * fresh pair of readings.
	 */
	private boolean isGravityOk = false;
	private boolean isMagOk = false;
	
	private GLSurfaceView glSurfaceView;
	
	private Mesh groundMesh = new Mesh();
	
	public Handler handler;
	
	private GLRender renderer;
	
	private ArrayList<UserNearBy> userNearByArrayList;
	
	private RelativeLayout contentRelativeLayout;
	
	private ImageDownLoader imageDownLoader;
	
	// 后台任务整张替换这个列表，不在GL线程遍历时改动它
	private volatile ArrayList<ARcontentView> aRcontentViews;
	
	private RadarInAR radarInAR;
	private FrameLayout baseFrameLayout;
	
	private ProgressBar progressBar;
	
	/**
	 * coordinateMap adds openglNearPoint to every non-zero offset, so a user 1 m away lands just
	 * beyond 1 unit rather than at the eye; openglFarPoint matches RANGE_IN_RADAR.
	 */
	public static final float openglNearPoint = 1.0f;
	public static final float openglFarPoint = 25f;
	private final float RANGE_IN_RADAR = 1000f; //单位为m，其中1000 与openFarPoint位置对应
	/**
	 * GL camera height above the ground plane, and also the radius of the sphere on which the
	 * look-at point moves.
	 */
	private float eyeHeight = 1f;
	
	public final float HorizontalThrehold = 90;
	public final float HorizontalUnitSpan = 0.6f;
	public final float VerticalThrehold = 45f;
	public final float VerticalUnitSpan = 0.6f;
	
	private float gravity[] = new float[3];
	private float geomag[] = new float[3];
	private float orientVals[] = new float[3];
	private float inR[] = new float[9];
	private float I[] = new float[9];
	
	private SurfaceHolder cameraSurfaceHolder;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threedimensionlayout);
        
        // Must come first: onPreExecute and onPostExecute use progressBar and
        // contentRelativeLayout, which resourseMap looks up.
        resourseMap();
        
        new GetUserInfoNearBy().execute();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(glSurfaceView != null){
    		glSurfaceView.onResume();
    	}
    	// One listener is registered for both sensors. If either registration fails, a toast is
    	// shown and finish is requested; finish does not return, so the second registration still
    	// runs.
    	if(sensorManager != null){
    		if(!sensorManager.registerListener(sensorEventListener, 
    				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
    				SensorManager.SENSOR_DELAY_UI)){
    			Toast.makeText(RadarPageActivity.this, "手机不支持重力传感器！", Toast.LENGTH_SHORT).show();
    	        finish();
    		}
    		
    		if(!sensorManager.registerListener(sensorEventListener, 
    				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
    	    		SensorManager.SENSOR_DELAY_UI)){
    			Toast.makeText(RadarPageActivity.this, "手机不支持磁场传感器", Toast.LENGTH_SHORT).show();
    			finish();
    		}
    	}
    	// The camera stays null until the preview surface exists, so on the first resume
    	// initCamera starts the preview instead.
    	if(camera != null){
    		camera.startPreview();
    	}
    	 MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(glSurfaceView != null){
    		glSurfaceView.onPause();
    	}
    	if(sensorManager != null){
    		// A single unregister call detaches the listener from both sensors.
    		sensorManager.unregisterListener(sensorEventListener);
    	}
    	if(camera != null){
    		camera.stopPreview();
    	}
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	PlayMusic.close();
    	if(imageDownLoader != null){
    		imageDownLoader.closeImageDownLoader();
    	}
    }
    
    /**
     * Builds a new list and assigns it in one step, so the GL thread keeps iterating a complete
     * snapshot. A user is dropped when the truncated distance exceeds RANGE_IN_RADAR, or when it
     * is the current user. Example: 1200.7 m becomes 1200 and is skipped; 1000.9 m becomes 1000
     * and is kept. A null input produces an empty list.
     */
    private void matchUserNearByListToArContentViews(ArrayList<UserNearBy> userNearByList){
    	ArrayList<ARcontentView> newContentViews = new ArrayList<ARcontentView>();
    	if(userNearByList != null){
			for(int i=0; i<userNearByList.size(); i++){
				ARcontentView tmpARcontentView = new ARcontentView(RadarPageActivity.this);
				tmpARcontentView.avatarUrlString = userNearByList.get(i).avatar_url;
				double[] value = coordinateMap(StaticClass.latitude, StaticClass.longitude, 
						userNearByList.get(i).point.get("x"), userNearByList.get(i).point.get("y"));
				if((int)value[2] > RANGE_IN_RADAR){
					continue;
				}
				//如果是用户本身则继续
				if(userNearByList.get(i).id == StaticClass.userInfo.idInServer){
					continue;
				}
				tmpARcontentView.setOpenglCoordinates(value[0], value[1]);
				tmpARcontentView.realDistanceString = getInfo(userNearByList.get(i).sex, (float)value[2]);
				tmpARcontentView.userId = userNearByList.get(i).id;
				tmpARcontentView.userName = userNearByList.get(i).userName;
				tmpARcontentView.campusName = userNearByList.get(i).campusString;
				tmpARcontentView.collegeName = userNearByList.get(i).collegeString;
				newContentViews.add(tmpARcontentView);
			}
		}
    	aRcontentViews = newContentViews;
    }
    
    /**
     * Sex 0 gets a blue ♂; any other value gets a pink ♀. The span covers only the symbol
     * character.
     */
    private CharSequence getInfo(int sex, float distance){
    	SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    	if(sex == 0){
    		stringBuilder.append("♂ ");
    		stringBuilder.setSpan(new ForegroundColorSpan(0xFF75BFF2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}else{
    		stringBuilder.append("♀ ");
    		stringBuilder.setSpan(new ForegroundColorSpan(0xFFFFABCC), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	
    	// 1000 m or more is shown in km with one decimal: 1234 becomes 12.34, which rounds to 12
    	// and gives 1.2km. Smaller distances are truncated: 532.8 gives "532m". The caller's
    	// filter means only values from 1000 up to just under 1001 reach this branch, so they show
    	// as 1.0km.
    	if(distance >= RANGE_IN_RADAR){
    		float finalDistance = (float)(Math.round(distance/100))/10f;
    		stringBuilder.append(finalDistance + "km");
    	}else{
    		stringBuilder.append((int)distance + "m");
    	}
    	
    	return stringBuilder;
    }
    
    /**
     * doInBackground runs off the main thread; onPreExecute and onPostExecute run on it and handle
     * the progress bar and content views.
     */
    class GetUserInfoNearBy extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
    	
		@Override
		protected Void doInBackground(Void... params) {
			// Queries only when both coordinates are non-zero. Otherwise the lists stay as
			// resourseMap created them (empty), and onPostExecute just clears the layout.
			if(StaticClass.latitude != 0 && StaticClass.longitude != 0){
				
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("email", StaticClass.userInfo.email);
				hashMap.put("password", StaticClass.userInfo.passWord);
				hashMap.put("id", StaticClass.userInfo.idInServer);
			    hashMap.put("user_name", StaticClass.userInfo.userName);
			    hashMap.put("avatar_url", StaticClass.userInfo.avatarUrl);
			    hashMap.put("sex", StaticClass.userInfo.sex);
			    // The location is sent as x = latitude and y = longitude, the same order
			    // parseNearByUserForAR reads back.
			    Map<String, Double> locationMap = new HashMap<String, Double>();
			    locationMap.put("x", StaticClass.latitude);
			    locationMap.put("y", StaticClass.longitude);
			    JSONObject locationJsonObject = new JSONObject(locationMap);
			    hashMap.put("point", locationJsonObject);
			    hashMap.put("campus_name", StaticClass.userInfo.campusName);
			    hashMap.put("college_name", StaticClass.userInfo.collegeName);
			    
			    ResultFromServer resultFromServer = HttpManagerClass.postHttp(hashMap, "ar", 
						"https://www.radarapp.example/mobile/nearbyUsers");
			    JSONObject resultJsonObject = resultFromServer.resultJsonObject;
			    // When the server returns no JSON, the earlier lists are left untouched.
			    if(resultJsonObject != null){
			    	// parseNearByUserForAR can return null; matchUserNearByListToArContentViews
			    	// turns that into an empty view list.
			    	userNearByArrayList = parseNearByUserForAR(resultJsonObject);
			    	matchUserNearByListToArContentViews(userNearByArrayList);
			    }
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// Puts every content view into the layout but keeps it hidden. onDrawFrame later
			// decides, frame by frame, which ones to show and where.
			contentRelativeLayout.removeAllViews();
			for(ARcontentView aRcontentView : aRcontentViews){
				contentRelativeLayout.addView(aRcontentView.contentView);
				aRcontentView.contentView.setVisibility(View.GONE);
			}
		}
    	
		/**
		 * Returns null when the input is null, when the "users" array is missing or invalid, or
		 * when it yields no users. A malformed entry is skipped by the inner catch, and unknown
		 * keys are ignored. The avatar check is a separate if chain, but because the keys differ,
		 * at most one branch matches per key.
		 */
		private ArrayList<UserNearBy> parseNearByUserForAR(JSONObject jsonObject){
			ArrayList<UserNearBy> users = new ArrayList<UserNearBy>();
			
			if(jsonObject == null){
				users = null;
			} else {
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("users");
					for(int i=0;i<jsonArray.length();i++){
						try{
							JSONObject tempObject = jsonArray.getJSONObject(i);
							UserNearBy user = new UserNearBy();
							Iterator<String> iterator = tempObject.keys();
							while(iterator.hasNext()){
								String keyString = iterator.next();
								if(keyString.equals("id")){
									int content = tempObject.getInt(keyString);
									user.id = content;
								} else if(keyString.equals("sex")){
									int sex = tempObject.getInt(keyString);
									user.sex = sex;
								} else if(keyString.equals("user_name")){
									String user_name = tempObject.getString(keyString);
									user.userName = user_name;
								}
								if(keyString.equals("avatar_url")){
									String avatar_url = tempObject.getString(keyString);
									user.avatar_url = Constants.getAvatarThumbUrl(avatar_url);
								} else if(keyString.equals("campus_name")){
									String campusName = tempObject.getString(keyString);
									user.campusString = campusName;
								} else if(keyString.equals("college_name")){
									String collegeName = tempObject.getString(keyString);
									user.collegeString = collegeName;
								} else if (keyString.equals("point")){
									JSONObject pointJsonObject = tempObject.getJSONObject(keyString);
									user.point.put("x", pointJsonObject.getDouble("x"));
									user.point.put("y", pointJsonObject.getDouble("y"));
								}
							}
							// user is never null here, so every entry that parses is added, even
							// with fields missing.
							if(user != null){
								users.add(user);
							}
						} catch(JSONException e){
							continue;
						}
					}
					if(users.size() == 0){
						users = null;
					}
				} catch (JSONException e) {
					users = null;
				}
			}
			return users;
		}
    }
    
    /**
     * Returns {x, y, distance}. The east–west leg is measured along the source latitude and the
     * north–south leg along the source longitude; the legs are made negative for west and south.
     * Each leg is scaled by 24/1000 units per metre, plus a ±1 offset: 500 m east gives
     * 24*500/1000+1 = 13, and 1000 m gives 25, the far point. A zero leg stays 0, because
     * signum(0) is 0.
     */
    private double[] coordinateMap(double sourseLat, double sourseLng, double destLat,
    		double destLng){
    	double distance = ConstantClass.getRealDistance(sourseLat, sourseLng, destLat, destLng);
    	double xReal = ConstantClass.getRealDistance(sourseLat, sourseLng, sourseLat, destLng);
    	double yReal = ConstantClass.getRealDistance(sourseLat, sourseLng, destLat, sourseLng);
    	if(destLng < sourseLng){
    		xReal = -xReal;
    	}
    	if(destLat < sourseLat){
    		yReal = -yReal;
    	}
    	double x = (openglFarPoint - openglNearPoint) * xReal / (double)RANGE_IN_RADAR + Math.signum(xReal) * openglNearPoint;
    	double y = (openglFarPoint - openglNearPoint) * yReal / (double)RANGE_IN_RADAR + Math.signum(yReal) * openglNearPoint;
    	double[] value = new double[3];
    	value[0] = x;
    	value[1] = y;
    	value[2] = distance;
    	return value;
    }
    
    
    /**
     * Calls setDisplayOrientation through reflection. Any exception is swallowed, and the preview
     * then keeps its default orientation.
     */
    private void setDisplayOrientation(Camera camera, int angle){
    	 Method downPolymorphic;
    	 try
    	 {
    	  downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
    	  if (downPolymorphic != null)
    	   downPolymorphic.invoke(camera, new Object[] { angle });
    	 }
    	 catch (Exception e1)
    	 {
    	 }
    	}
    
    private void resourseMap(){
    	radarInAR = new RadarInAR(RadarPageActivity.this);
    	progressBar = (ProgressBar)findViewById(R.id.progressBar);
    	baseFrameLayout = (FrameLayout)findViewById(R.id.baseFrameLayout);
    	contentRelativeLayout = (RelativeLayout)findViewById(R.id.contentRelativeLayout);
    	
    	RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Adds the radar overlay on top of the layout's existing children.
    	baseFrameLayout.addView(radarInAR, lParams);
    	glSurfaceView = (GLSurfaceView)findViewById(R.id.arSurfaceView);
    	// An RGBA config with a depth buffer, plus a translucent format, lets the camera preview
    	// show through wherever the GL frame is cleared to zero alpha.
    	glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    	glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    	cameraSurfaceView = (SurfaceView)findViewById(R.id.cameraSurfaceView);
    	cameraSurfaceHolder = cameraSurfaceView.getHolder();
    	cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	cameraSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if(camera != null){
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initCamera();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}
		});
    	
    	sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    	sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Unreliable readings are dropped without touching the ready flags.
				if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE){
					
				} else {
					switch(event.sensor.getType()){
					case Sensor.TYPE_ACCELEROMETER:
						// The values are copied because the framework may reuse event objects and
						// their arrays.
						gravity = event.values.clone();
						isGravityOk = true;
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						geomag = event.values.clone();
	        			isMagOk = true;
						break;
					default:
						return;
					}
					
					if(isGravityOk && isMagOk){
						isGravityOk = false;
						isMagOk = false;
						boolean success = SensorManager.getRotationMatrix(inR, I, gravity, geomag);
	        			if (success) {
	        				// The matrix is remapped in place before getOrientation, so azimuth
	        				// and pitch are measured against the remapped axes.
	        				SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z, inR);
		        			SensorManager.getOrientation(inR, orientVals);
		        			float azimuth = orientVals[0];
		        			float pitch = orientVals[1];
		        			float roll = orientVals[2];
		        			// 90° minus pitch is filtered in degrees and converted back to
		        			// radians. A pitch of 0 gives 90°, which puts the look-at point level
		        			// with the eye.
		        			pitch = (float) Math.toRadians(filterLowPass180((float) Math.toDegrees(Math.PI / 2 - pitch)));
		        			// Azimuth is shifted into [0, 360): -30° becomes 330°.
		        			float phy = filterLowPass360((float)(Math.toDegrees(azimuth) + 360) % 360);
		        			renderer.phy = phy;
		        			// Keeps the look-at point on a sphere of radius eyeHeight around the
		        			// eye at (0, eyeHeight, 0). At 0° it is straight down at the origin;
		        			// at 90° it is level, pointing along phy.
		        			renderer.yCenter = (float)(eyeHeight * (1 - Math.cos(pitch)));
		        			float radius = (float)(eyeHeight * Math.sin(pitch));
		        			renderer.xCenter = (float)Math.cos(Math.toRadians(phy)) * radius;
		        			renderer.zCenter = (float)Math.sin(Math.toRadians(phy)) * radius;
		        			// The surface renders only when dirty, so a new frame is drawn only
		        			// after this request.
		        			glSurfaceView.requestRender();
	        			}
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
			
			/**
	    	 *
	    	 *@param  newInput为新采集到的传感器采集到的值，函数返回最终低通滤波后的输出值
	    	 *@return 低通滤波后的输出值
	    	 *
	    	 */
	    	private float filterLowPass360(float newInput){
	    		// A change under 180° is taken directly: a jump over 90° snaps to the input,
	    		// otherwise the value moves 60% of the way (100 to 120 gives 112). Wider changes
	    		// are treated as wrapping across 0/360: an old value of 350 and an input of 10
	    		// give (350+20*0.6+360)%360 = 2.
	    		int threhold = 90;
	    		float k = 0.6f;
	    		if(Math.abs(newInput - oldValue360) < 180){
	    			if(Math.abs(newInput - oldValue360) > threhold){
	    				oldValue360 = newInput;
	    			} else {
	    				oldValue360 = oldValue360 + (newInput - oldValue360) * k;
	    			}
	    		} else {
	    			if((360 - Math.abs(newInput - oldValue360))>threhold){
	    				oldValue360 = newInput;
	    			} else {
	    				if(oldValue360 > newInput){
	    					oldValue360 = (oldValue360 + (360 + newInput - oldValue360) % 360 * k + 360) % 360;
	    				} else {
	    					oldValue360 = (oldValue360 - (360 - newInput + oldValue360) % 360 * k + 360) % 360;
	    				}
	    			}
	    		}
	    		return oldValue360;
	    	}
	    	
	    	// Works like filterLowPass360 on a 0–180 scale, with a 45° snap threshold: 80 to 100
	    	// gives 92.
	    	private float filterLowPass180(float newInput){
	    		int threhold = 45;
	    		float k = 0.6f;
	    		if(Math.abs(newInput - oldValue180) < 90){
	    			if(Math.abs(newInput - oldValue180) > threhold){
	    				oldValue180 = newInput;
	    			} else {
	    				oldValue180 = oldValue180 + (newInput - oldValue180) * k;
	    			}
	    		} else {
	    			if((180 - Math.abs(newInput - oldValue180))>threhold){
	    				oldValue180 = newInput;
	    			} else{
	    				if(oldValue180 > newInput){
	    					oldValue180 = (oldValue180 + (180 + newInput - oldValue180) % 180 * k + 180) % 180;
	    				} else {
	    					oldValue180 = (oldValue180 - (180 - newInput + oldValue180) % 180 * k + 180) % 180;
	    				}
	    			}
	    		}
	    		return oldValue180;
	    	}
		};
    	
    	groundMesh = new Mesh();
		
    	handler = new Handler();
    	
    	imageDownLoader = new ImageDownLoader(getApplicationContext(), 5);
    	
    	renderer = new GLRender();
    	glSurfaceView.setRenderer(renderer);
    	// Set after setRenderer; frames come only from requestRender in the sensor callback.
    	glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	
    	userNearByArrayList = new ArrayList<UserNearBy>();
    	aRcontentViews = new ArrayList<ARcontentView>();
    }
    
    private void initCamera(){
    	// Opens the default camera and turns the preview by 90°. A failure to bind the holder is
    	// only logged, and startPreview is still called.
    	camera = Camera.open();
		if(camera != null){
			setDisplayOrientation(camera,90);
			try {
				camera.setPreviewDisplay(RadarPageActivity.this.cameraSurfaceHolder);
			} catch (IOException e) {
				Log.v("AR页面", "摄像头绑定Holder失败！");
			}
			camera.startPreview();
		}
    }
    
    /**
     * phy and the three center fields are written by the sensor callback and read here on the GL
     * thread; the other public fields come from onSurfaceChanged.
     */
    class GLRender implements GLSurfaceView.Renderer{
    	
    	public float xCenter;
    	public float yCenter;
    	public float zCenter;
    	private int pickId;
    	private int oldItemIndex = -1;
    	public boolean isPicking = false;
    	public float phy;
    	
    	public float touchX;
    	public float touchY;
    	public int glViewWidth;
    	public int glViewHeight;
    	public int glViewCenterX, glViewCenterY;
    	public int threshold;
    	
    	/**
    	 * Scratch buffers reused every frame, filled from the GL state after the ground is drawn
    	 * and then passed to gluProject.
    	 */
    	int[] viewPort = new int[4];
    	float[] modelViewMatrix = new float[16];
    	float[] projectionMatrix = new float[16];
    	float[] win = new float[3];
    	
    	@Override
		public void onDrawFrame(GL10 gl) {
			// Zero alpha keeps the camera preview visible behind everything except the drawn
			// ground mesh.
			gl.glClearColor(0f, 0f, 0f, 0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glLoadIdentity();
		    
			// The up vector is +Y. The look-at point always lies at distance eyeHeight from the
			// eye, so it never coincides with it.
			GLU.gluLookAt(gl, 0.0f, eyeHeight, 0.0f, 
						renderer.xCenter, renderer.yCenter, renderer.zCenter,
						0.0f, 1.0f, 0.0f);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			groundMesh.draw(gl);
			
			
			((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
			((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
			((GL11)gl).glGetIntegerv(GL11.GL_VIEWPORT, viewPort, 0);
			
			// The radar overlay is redrawn on the main thread, using the current heading and
			// whatever list is current when the post runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					radarInAR.radarShow(aRcontentViews, phy);
				}
			});
			
			// Each user is projected at ground level y = 0, with openglZ on the GL x axis and
			// openglX on z, matching the cos/sin(phy) look-at axes. Screen y is flipped because
			// GL's origin is bottom-left while layout margins are measured from the top. distance
			// is the Manhattan pixel distance from the view center.
			for(final ARcontentView aRcontentView : aRcontentViews){
				if(isObjectShow(phy, aRcontentView.getRelativeAngle())){
					GLU.gluProject((float)aRcontentView.openglZ, 0f, (float)aRcontentView.openglX, modelViewMatrix, 0,
							projectionMatrix, 0, viewPort, 0, win, 0);
					final float xP = win[0];
					final float yP = viewPort[3] - win[1];
					aRcontentView.distance = Math.abs(xP - glViewCenterX) + Math.abs(yP - glViewCenterY);
					handler.post(new Runnable() {
						@Override
						public void run() {

							imageDownLoader.arLazyLoadImage(aRcontentView.avatarUrlString, 
			        				aRcontentView.avatarImageView);
							
							aRcontentView.setTextInfo(
									aRcontentView.realDistanceString,
									aRcontentView.userName,
									aRcontentView.campusName,
									aRcontentView.collegeName);
							
							aRcontentView.infoRelativeLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(aRcontentView.userId == StaticClass.userInfo.idInServer){
										Toast.makeText(RadarPageActivity.this, "你自己", Toast.LENGTH_SHORT).show();
									} else {
										int userId = aRcontentView.userId;
										if(userId != -1){
											new InfoViewTask(RadarPageActivity.this, userId, null, null).viewInfoOfOthers();
										}
									}
								}
							});
							
							RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// Centers the view horizontally on the projected point, and shifts it
							// up by a fixed fraction of its height.
							lParams.leftMargin = (int)(xP - aRcontentView.contentView.width * 0.5f);
							lParams.topMargin = (int)(yP - aRcontentView.contentView.height * 0.6233f);
							aRcontentView.contentView.setLayoutParams(lParams);
							aRcontentView.contentView.setVisibility(View.VISIBLE);
						}
					});
				} else {
					// -1 marks a hidden view, so the focus search below skips it.
					aRcontentView.distance = -1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							aRcontentView.contentView.setVisibility(View.GONE);
						}
					});
				}
			}
			// Picks the shown view nearest the screen center, starting from width+height as the
			// bound. Example: distances 120, -1, 40 select index 2.
			int index = -1;
			float diff = glViewHeight + glViewWidth;
			int i = 0;
			for(ARcontentView aRcontentView : aRcontentViews){
				if((aRcontentView.distance >= 0) && aRcontentView.distance < diff){
					diff = aRcontentView.distance;
					index = i;
				}
				i++;
			}
			
			if(index >= 0){
				final int index1 = index;
				handler.post(new Runnable() {
					@Override
					public void run() {
						aRcontentViews.get(index1).setLocViewFocus();
					}
				});
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			this.glViewWidth = width;
			this.glViewHeight = height;
			this.glViewCenterX = width / 2;
			this.glViewCenterY = height / 2;
			// threshold is the smaller side of the view.
			threshold = (width <= height) ? width : height;
			gl.glViewport(0, 0, width, height);
		    gl.glMatrixMode(GL10.GL_PROJECTION);
		    gl.glLoadIdentity();
		    // A 45° vertical field of view, with the far plane slightly beyond openglFarPoint so
		    // that points mapped to exactly 25 units are not clipped.
		    GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.01f, 
		    		openglFarPoint + 0.01f);
		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glLoadIdentity();
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Dithering, lighting and fog are off, and depth testing with LEQUAL is on;
			// onDrawFrame disables texturing again before drawing the ground.
			gl.glDisable(GL10.GL_DITHER);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_FOG);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			
			gl.glClearColor(0, 0, 0, 0);
		    gl.glShadeModel(GL10.GL_SMOOTH);
		    gl.glClearDepthf(1.0f);
		    
		    gl.glEnable(GL10.GL_DEPTH_TEST);
		    gl.glDepthFunc(GL10.GL_LEQUAL);
		    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		}
		
		/**
		 * Shows objects within a 45° window centered on the camera heading, with strict bounds,
		 * and wraps near 0 and 360. Camera 10 shows objects below 32.5 or above 347.5; camera 350
		 * shows objects above 327.5 or below 12.5. cameraPhy is expected to be in [0, 360).
		 */
		private boolean isObjectShow(float cameraPhy, float objPhy){
			boolean isShow;
			if(cameraPhy >= 0 && cameraPhy < 22.5){
				if((objPhy < cameraPhy + 22.5) || objPhy > 360 + cameraPhy - 22.5){
					isShow = true;
				} else {
					isShow = false;
				}
			} else if(cameraPhy >= 337.5 && cameraPhy < 360){
				if(objPhy > cameraPhy - 22.5 || objPhy < cameraPhy + 22.5 - 360){
					isShow = true;
				} else {
					isShow = false;
				}
			} else{
				if(objPhy > cameraPhy - 22.5 && objPhy < cameraPhy + 22.5){
					isShow = true;
				}else {
					isShow = false;
				}
			}
			return isShow;
		}
    }
}
