/*
 * Keeps the signed-in user's profile as one row of userInfoTable in the app-private database
 * hupoz.db. Each public method opens the database, makes sure of the table's state, does one
 * operation and closes it again, so sqliteDtaDatabase is only usable inside such a call. Saving
 * drops and recreates the table before the insert, so it holds at most one row. Reads go by column
 * position, so the column order in createSqlUserInfoTable must match the indices in
 * getUserInfoFromSql and the count of 17 in isOkDataInUserInfoTable. Failures to drop, create or
 * insert are logged under the tag "SQLite" instead of being thrown.
 */
package cyvenor.hupoz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLiteManager {
	/**
	 * Replaced on each open; between public calls it refers to a closed database.
	 */
	private SQLiteDatabase sqliteDtaDatabase = null;
	private Context context;
	
	
	public SQLiteManager(Context inputcontext) {
		context = inputcontext;
	}
	
	public boolean isExistUserInfo() {
		// The table is created first so the query below does not fail on a fresh install.
		createOrOpenSqlDatabaseInstance();
		createSqlUserInfoTable();
		
		boolean isExistUserInfoData = isOkDataInUserInfoTable();
		
		closeSqlDatabaseInstance();
		
		return isExistUserInfoData;
	}
	
	 
	/**
	 * Drops the whole table; a later read or check recreates it empty.
	 */
	public void clearUserInfo() {
		createOrOpenSqlDatabaseInstance();
		
		dropUserInfoTable();
		
		closeSqlDatabaseInstance();
	}  
	
	//返回用户信息类，若不存在用户信息则返回各字段为默认值的对象
	public UserInfo readUserInfo() {
		createOrOpenSqlDatabaseInstance();
		// Ensures the table exists, so a fresh install reads an empty table and gets the defaults.
		createSqlUserInfoTable();
		
		UserInfo userInfo = getUserInfoFromSql();
		
		closeSqlDatabaseInstance();
		
		return userInfo;
	}
	
	public void insertUserInfoTable(UserInfo userInfo) {
		createOrOpenSqlDatabaseInstance();
		
		// Dropping before creating removes any earlier row and any table built with older columns,
		// so the insert always meets the current 17-column layout.
		dropUserInfoTable();
		createSqlUserInfoTable();
		insertToUserInfoTable(userInfo);
				
		
		closeSqlDatabaseInstance();
	}  
	
	//更新数据库中的头像url
	public void updateUserAvartarUrl(String avartarUrl,String email){
		createOrOpenSqlDatabaseInstance();
		
		createSqlUserInfoTable();
		// Only a row whose email matches is changed; with no match nothing happens.
		updateAvatarUrl1(avartarUrl, email);
		
		closeSqlDatabaseInstance();
	}
	
	//打开数据库实例
	private void createOrOpenSqlDatabaseInstance() {
		sqliteDtaDatabase = context.openOrCreateDatabase(
				"hupoz.db", Context.MODE_PRIVATE, null);
		
		if(sqliteDtaDatabase == null) {
			Log.v("SQLite", "创建火打开数据库失败！");
		}
	}
	
	private void dropUserInfoTable() {
		try {
			// IF EXISTS makes this a no-op when the table is absent.
			sqliteDtaDatabase.execSQL("DROP TABLE IF EXISTS userInfoTable");
		} catch (Exception e) {
			Log.v("SQLite", "删除用户信息表失败！");
		}
	}
	
	//创建存储用户信息的表
	private void createSqlUserInfoTable() {
//		整型用INTEGER 存值，字符型用TEXT
		String tableCreateString = "CREATE TABLE  IF NOT EXISTS "
				+ "userInfoTable" + " ("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "idInServer INTEGER,"
				+ "campusId INTEGER,"
				+ "sex INTEGER,"
				+ "registerDate INTEGER,"
				+ "email TEXT,"
				+ "userName TEXT,"
				+ "passWord TEXT,"
				+ "avatarUrl TEXT"
				+ ",rank INTEGER"				
				+ ",collegeId INTEGER"
				+ ",campusName TEXT"
				+ ",collegeName TEXT"
				+ ",album1 TEXT"
				+ ",album2 TEXT"
				+ ",album3 TEXT"
				+ ",statu TEXT)";
		
		try {
			sqliteDtaDatabase.execSQL(tableCreateString);
		} catch (SQLException e) {
			
			Log.v("SQLite", "创建用户信息表失败！");
		}
	}
	
	//判断用户信息表中是否有数据
	private boolean isOkDataInUserInfoTable() {
		Cursor cursor = sqliteDtaDatabase.query(
				"userInfoTable", null, null, null,
				null, null, null);
		
		//得到数据表字段
		int iColumnCount = cursor.getColumnCount();
		boolean isOK;
		// True only with at least one row and exactly the current 17 columns; a table from a
		// shorter layout counts as empty.
		if (cursor.moveToFirst() && 17 ==iColumnCount) {
			cursor.close();
			isOK = true;
		} else {
			cursor.close();
			isOK = false;
		}
		
		return isOK;
	}
	
	//向用户信息表中录入用户基础信息
	private void insertToUserInfoTable(UserInfo userInfo) {
		try {
			
			// The autoincrement id is left out, so the 16 values fill the remaining columns in the
			// order listed.
			String messageString = "insert into "
					+ "userInfoTable"
					+ " (idInServer, campusId, sex, registerDate, email,"
					+" userName, passWord, avatarUrl,"
					+"rank,collegeId,campusName,collegeName,album1,album2,album3,statu)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
			sqliteDtaDatabase.execSQL(messageString, new Object[] {
					userInfo.idInServer,
					userInfo.campusId,
					userInfo.sex,
					userInfo.registerDate,
					userInfo.email,
					userInfo.userName,
					userInfo.passWord,
					userInfo.avatarUrl,
					userInfo.rank,
					userInfo.collegeId,
					userInfo.campusName,
					userInfo.collegeName,
					userInfo.album1,
					userInfo.album2,
					userInfo.album3,
					userInfo.statu });
		} catch (SQLException e) {
			Log.v("SQLite", "录入用户信息失败！");
		}
	}
	
	private UserInfo getUserInfoFromSql(){
		UserInfo userInfo = new UserInfo();
		
		Cursor cursor = sqliteDtaDatabase.query(
				"userInfoTable", null, null, null,
				null, null, null);
		// Indices start at 1 because column 0 is the local autoincrement id; with no row, the new
		// UserInfo is returned with its defaults.
		if (cursor.moveToFirst()) {
			//用户ID （int）
			userInfo.idInServer = cursor.getInt(1);
			//校区id （int）
			userInfo.campusId = cursor.getInt(2);
			//用户性别 
			userInfo.sex = cursor.getInt(3);
			//注册日期
			userInfo.registerDate = cursor.getInt(4);
			//邮箱
			userInfo.email = cursor.getString(5);
			//用户名称
			userInfo.userName = cursor.getString(6);
			//用户密码
			userInfo.passWord = cursor.getString(7);
			//用户头像url
			userInfo.avatarUrl = cursor.getString(8);
			
			userInfo.rank=cursor.getInt(9);
			userInfo.collegeId=cursor.getInt(10);
			userInfo.campusName=cursor.getString(11);
			userInfo.collegeName=cursor.getString(12);
			userInfo.album1=cursor.getString(13);
			userInfo.album2=cursor.getString(14);
			userInfo.album3=cursor.getString(15);
			userInfo.statu=cursor.getString(16);
		}
		
		cursor.close();
		
		return userInfo;
	}
	
	
	private void deleteDataFromUserInfoTable(int idInServer) {
		try {
			// The int id is written into the SQL text directly rather than bound as an argument.
			String cmdString = "DELETE FROM " + "userInfoTable"
					+ " WHERE idInServer=" + idInServer;
			sqliteDtaDatabase.execSQL(cmdString);
		} catch (Exception e) {
			Log.v("SQLite", "删除用户信息失败！");
		}
	}
	
	@SuppressWarnings("unused")
	private void updateAvatarUrl(String newValue,String email) {
		try {
			String cmdString = "UPDATE " + "userInfoTable"
					+ " SET avatarUrl=? WHERE email=?";
			sqliteDtaDatabase.execSQL(cmdString, new Object[] { newValue, email });
		} catch (Exception e) {
			Log.v("SQLite", "更新用户信息失败!");
		}
	}
	//用户更新头像时用
	private void updateAvatarUrl1(String newValue,String email) {
		ContentValues cv = new ContentValues();
		cv.put("avatarUrl", newValue);
		sqliteDtaDatabase.update("userInfoTable", cv, "email=?", new String[]{email});
	}
	//关闭数据库实例
	private void closeSqlDatabaseInstance() {
		// Guards against a failed open, so close is skipped when no handle was obtained.
		if (sqliteDtaDatabase != null) {
			sqliteDtaDatabase.close();
		}
	}
	
	
}
