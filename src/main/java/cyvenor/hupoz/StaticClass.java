/*
 * Holds process-wide state shared between screens through public static fields: the signed-in
 * user, the window size, the location, a bitmap cache and default bitmaps, and lists of provinces,
 * campuses and colleges. None of it is synchronised, and the values last as long as the process
 * does.
 */
package cyvenor.hupoz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StaticClass {
	private StaticClass() {
	};

	/**
	 * InfoViewTask reads the email and password from here for its requests; null until assigned.
	 */
	public static UserInfo userInfo;
	public static String cameraFile;

	public static String versionCodeInServer;
	public static String versionCodeInLocale;

	public static String cv;
	public static String ct;
	public static File apkFile;
	public static int windowWidth;
	public static int windowHeight;

	public static boolean IsMainPageExist = false;

	public static Activity currentActivity = null;

	public static int campuseId;
	public static String campuseName;

	/**
	 * The three lists start empty rather than null, so they can be filled in place.
	 */
	public static ArrayList<HashMap<String, Object>> provinceList = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> campuseList = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> collegeList = new ArrayList<HashMap<String, Object>>();

	// maintance the campuse id flirt view now
	public static int flirtCampusId = -1;
	/**
	 * These ids start at -1 and the matching names below at null until a campus is set.
	 */
	public static int impulseCampulseId = -1;

	public static String flirtCampuseName = null;
	public static String impulseCampuseName = null;
	
	public static double latitude ;
	public static double longitude;
	/**
	 * Null until assigned; callers must create it before storing bitmaps.
	 */
	public static LruCache<String, Bitmap> lruCache;
	
	public static Bitmap defaultBitmap,flirtMaleBitmap,flirtFemaleBitmap;
	
}
