/*
 * Static helpers send the client's requests to a remote server with Apache HttpClient and turn the
 * replies into ResultFromServer objects, ints, strings or JSONObjects. Most requests follow one
 * path: the caller's values go into a HashMap, become a JSONObject and are serialized once. That
 * string, the shared StaticClass.ct and StaticClass.cv, and a command name are hashed with MD5
 * into a key. All five then travel as the fields json, ct, cv, cmd and key, as form fields
 * (httpPostParam), as a query string (httpGetParam, then getHttpGetParams) or as multipart parts
 * for file uploads. Replies are read as JSON whose "result" object carries an integer "state", and
 * only state 1 hands the result content back. Failures are logged and turned into -1, null or
 * ConstantClass error codes rather than thrown, and each network call builds its own
 * DefaultHttpClient.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该类用来管理所有客户端的http连接，客户端的所有http请求都通过调用该类的方法实现。
 */

public class HttpManagerClass {

	/*
	 * 拍照上传头像，并检验字符串，通过http提交给服务器
	 * 参数一：要提交更新的头像图片
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 * 参数四：头像索引
	 * 参数五：cmd在服务器定义的访问接口
	 * 参数六：上传地址
	 * 返回值：http请求的结果和服务器的返回状态信息，以及服务器的返回内容
	 */
	public static ResultFromServer avatarUploadHttp(File picture, String myEmail, String myPassWord, int avatarIndex, String cmd, String caURL){
		// This object is returned whenever signing and body building succeed, even if the request
		// itself fails. connectStatus gets the HTTP code once a response arrives. dataStatus and
		// resultJsonObject are written only inside the 200 branch below.
		ResultFromServer curResultFromServer = new ResultFromServer();
//		下面是http提交
		HttpPost httpResquestHttpPost;
		HttpClient httpClient = null;

		// These three values become the json field. The same serialized string is both hashed and
		// sent, so the key matches what the server receives whatever order JSONObject writes the
		// keys in.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", myEmail);
		paraMap.put("password", myPassWord);
		paraMap.put("index", avatarIndex);
		JSONObject paraJson = new JSONObject(paraMap);
		String json = paraJson.toString();
			
		String ct = StaticClass.ct;
		String cv = StaticClass.cv;
		String key;
			
//		md5加密串
			String md5String = json + ct + cv + cmd;
			// The key is the MD5 of json, ct, cv and cmd joined with no separator, in that order,
			// and then turned into text by ConstantClass.byteArrayToHexString. getBytes() uses the
			// platform default charset, and that charset decides which bytes are hashed for any
			// non-ASCII text in the JSON.
			try{
				MessageDigest mdInst = MessageDigest.getInstance("MD5");
				mdInst.update(md5String.getBytes());
				byte[] md = mdInst.digest();
				key = ConstantClass.byteArrayToHexString(md);
			}catch(NoSuchAlgorithmException error){
				Log.v("MD5", "MD5加密失败");
				// Returning null rather than a ResultFromServer means callers must null-check
				// before reading any field.
				return null;
			}
			
//		构造body
			MultipartEntity reqEntity = new MultipartEntity(); 
			// The body has six parts: json, the picture under the part name upfile with content
			// type image/jpg, then ct, cv, cmd and key. The hash covers only the four text values,
			// not the file bytes.
			try{
				ContentBody metaPatram = new StringBody(json);
	            ContentBody ctBody = new StringBody(ct);
				ContentBody cvBody = new StringBody(cv);
				ContentBody cmdBody = new StringBody(cmd);
				ContentBody keyBody = new StringBody(key);
				ContentBody foto = new FileBody(picture, "image/jpg");
			
				reqEntity.addPart("json", metaPatram);
				reqEntity.addPart("upfile", foto);
				reqEntity.addPart("ct", ctBody);
				reqEntity.addPart("cv", cvBody);
				reqEntity.addPart("cmd", cmdBody);
				reqEntity.addPart("key", keyBody);
			}catch(Exception error){
				Log.v("个人信息页面", "上传头像时，打包post的body失败");
				// Any exception while building the parts also ends the call with null, before a
				// client is created.
				return null;
			}
			
			try {
				httpResquestHttpPost = new HttpPost(caURL);
				httpResquestHttpPost.setEntity(reqEntity);
				// Only the connect timeout is set, to 6000 ms; the read timeout is left at the
				// client's default here.
				httpClient = new DefaultHttpClient();
				//设置连接的超时时间
				httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
				org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);
			
				// The status code is stored before the body is looked at, so a reply such as 404
				// still reaches the caller in connectStatus while dataStatus and resultJsonObject
				// stay as the new object left them.
				int connectStatus = httpResponse.getStatusLine().getStatusCode();
				curResultFromServer.connectStatus = connectStatus;
				
				if(connectStatus == HttpStatus.SC_OK){
                    String result = EntityUtils.toString(httpResponse.getEntity()); 
                    // The reply must be a JSON object holding an object named result. If either is
                    // missing, the JSONException reaches the outer catch and is only logged, and
                    // the status code already stored stays.
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject resultJson = jsonResult.getJSONObject("result");
                    // A missing state is logged here but not rethrown, so the check below runs on
                    // whatever dataStatus already held.
                    try{
                    	curResultFromServer.dataStatus = resultJson.getInt("state");
                    }catch(JSONException error){
                    	Log.v("个人信息页面", "头像上传失败");
                    }
                    // Only state 1 keeps the result object for the caller; any other state sets it
                    // to null.
                    if(curResultFromServer.dataStatus == 1){
                    	curResultFromServer.resultJsonObject = resultJson;
                    }else{
                    	curResultFromServer.resultJsonObject = null;
                    	Log.v("个人信息页面", "头像上传失败");
                    }
				}else{
					Log.v("HTTP", "HTTP连接错误！");
				}
			} catch (ClientProtocolException e) {
				Log.v("个人信息页面", "头像上传失败");
			} catch (IOException e) {
				Log.v("个人信息页面", "头像上传失败");
			} catch (Exception e){
				Log.v("个人信息页面", "头像上传失败");
			}

			// The shutdown runs after both the success and the failure paths and is skipped only
			// when no client was created.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
			return curResultFromServer;	
	}
	
	/*
	 * 上传图片，并检验字符串，通过http提交给服务器
	 * 服务器返回json对象，其中包含服务器存储的图片url
	 * 参数一：要上传的图片
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 * 参数四：cmd在服务器定义的访问接口
	 * 参数五：上传地址
	 * 返回值：http请求的结果和服务器的返回状态信息，以及服务器的返回内容
	 */
	public static ResultFromServer photoUploadHttp(File picture, String myEmail, String myPassWord, String cmd, String caURL){
		// Follows the same steps as avatarUploadHttp, except that no index goes into the signed
		// JSON, the picture goes under the part name uptwfile, and only
		// UnsupportedEncodingException is caught while building the body.
		ResultFromServer curResultFromServer = new ResultFromServer();
//		下面是http提交
		HttpPost httpResquestHttpPost;
		HttpClient httpClient = null;

		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", myEmail);
		paraMap.put("password", myPassWord);
		JSONObject paraJson = new JSONObject(paraMap);
		String json = paraJson.toString();
			
		String ct = StaticClass.ct;
		String cv = StaticClass.cv;
		String key;
			
//		md5加密串
			String md5String = json + ct + cv + cmd;
			try{
				MessageDigest mdInst = MessageDigest.getInstance("MD5");
				mdInst.update(md5String.getBytes());
				byte[] md = mdInst.digest();
				key = ConstantClass.byteArrayToHexString(md);
			}catch(NoSuchAlgorithmException error){
				Log.v("MD5", "MD5加密失败");
				return null;
			}
			
//		构造body
			MultipartEntity reqEntity = new MultipartEntity(); 
			try{
				ContentBody metaPatram = new StringBody(json);
	            ContentBody ctBody = new StringBody(ct);
				ContentBody cvBody = new StringBody(cv);
				ContentBody cmdBody = new StringBody(cmd);
				ContentBody keyBody = new StringBody(key);
				ContentBody foto = new FileBody(picture, "image/jpg");
			
				reqEntity.addPart("json", metaPatram);
				// The part name uptwfile is what separates this upload from an avatar upload,
				// which uses upfile.
				reqEntity.addPart("uptwfile", foto);
				reqEntity.addPart("ct", ctBody);
				reqEntity.addPart("cv", cvBody);
				reqEntity.addPart("cmd", cmdBody);
				reqEntity.addPart("key", keyBody);
			}catch(UnsupportedEncodingException error){
				Log.v("个人信息页面", "上传头像时，打包post的body失败");
				// Null here means the multipart body could not be built; network failures instead
				// return the object with only the available fields set.
				return null;
			}
			
			try {
				httpResquestHttpPost = new HttpPost(caURL);
				httpResquestHttpPost.setEntity(reqEntity);
				httpClient = new DefaultHttpClient();
				//设置连接的超时时间
				httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
				org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);
			
				int connectStatus = httpResponse.getStatusLine().getStatusCode();
				// As in avatarUploadHttp, the status is recorded first, so a non-200 reply still
				// reports its code.
				curResultFromServer.connectStatus = connectStatus;
				
				if(connectStatus == HttpStatus.SC_OK){
                    String result = EntityUtils.toString(httpResponse.getEntity()); 
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject resultJson = jsonResult.getJSONObject("result");
                    try{
                    	curResultFromServer.dataStatus = resultJson.getInt("state");
                    }catch(JSONException error){
                    	Log.v("个人信息页面", "头像上传失败");
                    }
                    // With state 1 the whole result object, including whatever fields the server
                    // added, is handed back unread.
                    if(curResultFromServer.dataStatus == 1){
                    	curResultFromServer.resultJsonObject = resultJson;
                    }else{
                    	curResultFromServer.resultJsonObject = null;
                    	Log.v("个人信息页面", "头像上传失败");
                    }
				}else{
					Log.v("HTTP", "HTTP连接错误！");
				}
			} catch (ClientProtocolException e) {
				Log.v("个人信息页面", "头像上传失败");
			} catch (IOException e) {
				Log.v("个人信息页面", "头像上传失败");
			} catch (Exception e){
				Log.v("个人信息页面", "头像上传失败");
			}

			// The per-call client is released on every path once execution has been attempted.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
			return curResultFromServer;	
	}

	/***************************** 和轮询或发送消息有关 *******************************/
	
	/*
	 * 读取表白的回复
	 * 参数一：上下文
	 * 参数二：表白的id
	 * 参数三：用户经过md5加密的密码
	 * 参数四：回复数量
	 */
	public static ResultFromServer readFlirtReplyHttp(Context context, int flirtId, String passWord, int reflirtNum){
		// The three values are signed under the command readflirtreply and posted to the main
		// endpoint. getHttpPostResult does the connection handling, status recording and mapping
		// of exceptions to error codes.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("flirtId", flirtId);
		paraMap.put("password", passWord);
		paraMap.put("reflirtNum", reflirtNum);
		JSONObject paraJson = new JSONObject(paraMap);
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, "readflirtreply");
		return HttpManagerClass.getHttpPostResult("https://www.app-server.example/mobile/main", paramsList);
	}
	
	/*
	 * 加载表白的更多回复
	 * 参数一：上下文
	 * 参数二：表白的id
	 * 参数三：用户经过md5加密的密码
	 * 参数四：上一条回复的id
	 * 参数五：回复数量
	 */
	public static ResultFromServer readMoreFlirtReplyHttp(Context context, int flirtId, String passWord, int lastFlirtReplyId, int reflirtNum){
		// Like readFlirtReplyHttp, but lastFlirtReplyId is added to the signed JSON and the
		// command is readmoreflirtreply.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("flirtId", flirtId);
		paraMap.put("password", passWord);
		paraMap.put("lastFlirtReplyId", lastFlirtReplyId);
		paraMap.put("reflirtNum", reflirtNum);
		JSONObject paraJson = new JSONObject(paraMap);
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, "readmoreflirtreply");
		return HttpManagerClass.getHttpPostResult("https://www.app-server.example/mobile/main", paramsList);
	}
	
	/*
	 * 对表白发表回复
	 * 参数一：上下文
	 * 参数二：回复内容
	 * 参数三：表白的id
	 * 参数四：用户在服务器上的id
	 * 参数五：用户经过md5加密的密码
	 */
	public static ResultFromServer sendFlirtReplyHttp(Context context, String content, int flirtId, int userId, String passWord){
		// The user's server id is sent under the key idInServer. The reply content sits inside the
		// JSON, so JSONObject escapes its quotes or newlines before the string is hashed and
		// form-encoded.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("idInServer", userId);
		paraMap.put("flirtId", flirtId);
		paraMap.put("content", content);
		paraMap.put("password", passWord);
		JSONObject paraJson = new JSONObject(paraMap);
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, "sendflirtreply");
		return HttpManagerClass.getHttpPostResult("https://www.app-server.example/mobile/main", paramsList);
	}
	
	/*
	 * 向服务器提交轮询请求
	 * 参数一：用户学校id
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 * 返回值：返回新消息数量，失败时为-1
	 */
	public static int flirtPollingReplyHttp(int campusId, String email, String password){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient;
		List<NameValuePair> paramsList;

		// -1 is the failure value. It is replaced only when the server answers 200 with state 1
		// and an integer newFlirtNum, so a real count of 0 stays distinguishable from failure.
		int newFlirtNum = -1;
		
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("campusId", campusId);
		paraMap.put("email", email);
		paraMap.put("password", password);
		JSONObject paraJson = new JSONObject(paraMap);
		// The request goes through UrlEncodedFormEntity in UTF-8, so the json field is
		// percent-encoded by the library, not by hand as in the GET helpers.
		paramsList = HttpManagerClass.httpPostParam(paraJson, "flirtpolling");//构造post请求参数
		try {
			httpResquestHttpPost = new HttpPost("https://www.app-server.example/mobile/main");
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			// A new client per poll, with a 6000 ms connect timeout; it is not reused between
			// calls.
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String result = EntityUtils.toString(httpResponse.getEntity()); 
				//返回json中result包含"state"和"newFlirtNum"
				JSONObject jsonResult = new JSONObject(result);
				JSONObject resultJson = jsonResult.getJSONObject("result");
				// Starting at -1 makes the early return on a missing state also yield -1.
				int resultState = -1;
				try {
					resultState = resultJson.getInt("state");
				} catch (JSONException e) {
					Log.v("JSON", e.getMessage());
					return resultState;
				}
				// Any state other than 1 is logged and falls through to the final return with
				// newFlirtNum still -1.
				switch(resultState){
				case 1:
					//提取新的表白数量
					try{
						newFlirtNum = resultJson.getInt("newFlirtNum");
					}catch(JSONException e){
						Log.v("JSON", e.getMessage());
						// newFlirtNum is still -1 at this point, so a missing count reads as
						// failure.
						return newFlirtNum;
					}
					break;
				default:
					Log.v("SERVER", "服务器访问错误！");
				}
			}else{
				Log.v("HTTP", "HTTP连接错误！");
			}
		} catch (ClientProtocolException e) {
			// All exception paths end at the final return, which gives the current newFlirtNum.
			Log.v("http", e.getMessage());
		} catch (IOException e) {
			Log.v("http", e.getMessage());
		} catch (Exception e){
			Log.v("http", e.getMessage());
		}
		return newFlirtNum;
	}
	
	/*
	 * 提交用户的经纬度，获取服务器返回的好友名字
	 * 参数一：纬度
	 * 参数二：经度
	 * 返回值：好友名字，失败时为null
	 */
	public static String cellPhoneStrikeHttp(double latitude, double longitude){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient;
		List<NameValuePair> paramsList;

		// Null is the failure value. A name comes back only for a 200 reply whose result has state
		// 1 and a friendName.
		String friendName = null;
		
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		// Both coordinates are doubles, so JSONObject writes them as JSON numbers, not strings,
		// and that number text is what gets hashed.
		paraMap.put("latitude", latitude);
		paraMap.put("longitude", longitude);
		JSONObject paraJson = new JSONObject(paraMap);
		paramsList = HttpManagerClass.httpPostParam(paraJson, "cellphonestrike");//构造post请求参数
		try {
			httpResquestHttpPost = new HttpPost("cellphonestrike");
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String result = EntityUtils.toString(httpResponse.getEntity()); 
				JSONObject jsonResult = new JSONObject(result);
				JSONObject resultJson = jsonResult.getJSONObject("result");
				int resultState;
				try {
					resultState = resultJson.getInt("state");
				} catch (JSONException e) {
					Log.v("JSON", e.getMessage());
					return null;
				}
				// state 1 is the only case that reads friendName; every other state is logged and
				// leaves null.
				switch(resultState){
				case 1:
					try{
						friendName = resultJson.getString("friendName");
					}catch(JSONException e){
						Log.v("JSON", e.getMessage());
						// A missing friendName also yields null, which the caller cannot tell
						// apart from a network failure.
						friendName = null;
					}
					break;
				default:
					Log.v("SERVER", "服务器访问错误！");
				}
			}else{
				Log.v("HTTP", "HTTP连接错误！");
			}
		} catch (ClientProtocolException e) {
			Log.v("http", e.getMessage());
		} catch (IOException e) {
			Log.v("http", e.getMessage());
		} catch (Exception e){
			Log.v("http", e.getMessage());
		}
		return friendName;
	}
	
	/*
	 * 向服务器提交发送消息请求
	 * 参数一：用户在服务器上的email
	 * 参数二：用户经过md5加密的密码
	 * 参数三：对方用户在服务器上的id
	 * 参数四：发送消息的内容
	 * 返回值：服务器返回的状态，失败时为-1
	 */
	public static int sendMessageHttp(String email, String passWord, int toUserId, String messageContent){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient;
		// Unlike sendImpulseHttp, this returns the server's state as received, so values other
		// than 1 and -1 can reach the caller. -1 covers every local or HTTP failure.
		int responseState = -1;

//		参数组合成需要的json格式
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", email);
		paraMap.put("password", passWord);
		paraMap.put("toUserId", toUserId);
		paraMap.put("content", messageContent);
		JSONObject paraJson = new JSONObject(paraMap);
			
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, "sendmessage");
		
		try {
			// Messages go to the msg endpoint; the flirt calls above use the main endpoint.
			httpResquestHttpPost = new HttpPost("https://www.app-server.example/mobile/msg");
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			int connectStatus = httpResponse.getStatusLine().getStatusCode();
			if(connectStatus == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity()); 
                JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                try{
                	responseState = resultJson.getInt("state");
                }catch(JSONException e){
                	Log.v("JSON", e.getMessage());
                	return responseState;
                }
                // The switch only logs a state other than 1; the value itself is still returned
                // unchanged.
                switch(responseState){
                case 1:
                	break;
                default:
                	Log.v("HTTP", "服务器BUG！");
                }
			}else{
				// A non-200 status leaves responseState at -1.
				Log.v("HTTP", "服务器连接失败！");
			}
		}catch (ClientProtocolException e) {
			Log.v("http", e.getMessage());
		} catch (IOException e) {
			Log.v("http", e.getMessage());
		} catch (Exception e){
			Log.v("http", e.getMessage());
		}
		return responseState;
	}
	
	/************************ 与消息显示有关 **************************************/
	
	/*
	 * 用户进入消息界面，加载消息列表
	 * 参数一：上下文
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 */
	public static JSONObject readMessageMainHttp(Context context, String email, String passWord){
		HttpClient httpClient;
		HttpResponse httpResponse;

		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", email);
		paraMap.put("password", passWord);
		JSONObject paraJson = new JSONObject(paraMap);
		// httpGetParam returns a query string that starts with ?, and it is appended straight to
		// the endpoint path.
		String paramString = httpGetParam(paraJson, "readmessagemain");//调用该类中的一个简单的方法构造get请求
		try {
            HttpGet httpGetRequest = new HttpGet("https://www.app-server.example/mobile/msg" + paramString);
            httpClient = new DefaultHttpClient();
            // No timeout is configured on this client, so the library defaults apply to both
            // connecting and reading.
            httpResponse = httpClient.execute(httpGetRequest);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(httpResponse.getEntity()); 
            	JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                int resultState = -1;
                try {
					resultState = resultJson.getInt("state");
				} catch (JSONException e) {
					Log.v("JSON", e.getMessage());
					return null;
				}
                // Only state 1 returns the result object; every other path ends at the final
                // return null.
                switch(resultState){
                case 1:
                	return resultJson;
                default:
                	Log.v("HTTP", "服务器bug");
                }
            }else{
            	Log.v("HTTP", "请求失败！");
            }
		} catch (ClientProtocolException e) {
			Log.v("HTTP", e.getMessage());
		} catch (IOException e) {
			Log.v("HTTP", e.getMessage());
		} catch (Exception e){
			Log.v("HTTP", e.getMessage());
		}
		return null;
	}
	
	/*
	 * 用户从消息列表跳入到单人消息页面,用户加载单人消息
	 * 参数一：上下文
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 * 参数四：该条消息的拥有者的服务器id
	 * 参数五：请求消息的数量
	 */
	public static JSONObject readMessageSinglePageHttp(Context context, String email, String passWord, int messageUserIdInServer, int messageNumInServer){
		HttpClient httpClient;
		HttpResponse httpResponse;
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", email);
		paraMap.put("password", passWord);
		// The other user's server id goes under withUserId and the number of messages wanted under
		// count; the command is getMsgWithUser.
		paraMap.put("withUserId", messageUserIdInServer);
		paraMap.put("count", messageNumInServer);
		JSONObject paraJson = new JSONObject(paraMap);
		
		//参数组合的json转换成请求字符串
		String paramString = httpGetParam(paraJson, "getMsgWithUser");//调用该类中的一个简单的方法构造get请求
		try {
            HttpGet httpGetRequest = new HttpGet("https://www.app-server.example/mobile/msg" + paramString);
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGetRequest);
            // Reply handling matches readMessageMainHttp: the result object for state 1, null for
            // everything else.
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(httpResponse.getEntity()); 
            	JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                int resultState = -1;
                try{
                	resultState = resultJson.getInt("state");
                }catch(JSONException e){
					Log.v("JSON", e.getMessage());
					return null;
                }
                switch(resultState){
                case 1:
                	return resultJson;
                default:
                	Log.v("HTTP", "服务器bug");
                }
            }else{
            	Log.v("HTTP", "请求失败！");
            }
		}catch (ClientProtocolException e) {
			Log.v("HTTP", e.getMessage());
		} catch (IOException e) {
			Log.v("HTTP", e.getMessage());
		} catch (Exception e) {
			Log.v("HTTP", e.getMessage());
		}
		return null;
	}
	
	/*
	 * 用户进入到了某一条消息之中，点击load more加载更多,调用该方法
	 * 参数一：上下文
	 * 参数二：用户在服务器上的email
	 * 参数三：用户经过md5加密的密码
	 * 参数四：该条消息的拥有者的服务器id
	 * 参数五:请求消息的数量
	 * 参数六：获取该条消息之前消息的id号
	 */
	public static JSONObject readMessageMoreSingleHttp(Context context, String email, String passWord, int messageUserIdInServer, int messageNumInServer, int fromId){
		HttpClient httpClient;
		HttpResponse httpResponse;
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", email);
		paraMap.put("password", passWord);
		paraMap.put("withUserId", messageUserIdInServer);
		paraMap.put("count", messageNumInServer);
		// fromId is added to the same keys as readMessageSinglePageHttp, and the command becomes
		// moreMsgWithUser.
		paraMap.put("fromId", fromId);

		JSONObject paraJson = new JSONObject(paraMap);
		
		//参数组合的json转换成请求字符串
		String paramString = httpGetParam(paraJson, "moreMsgWithUser");//调用该类中的一个简单的方法构造get请求
		try {
            HttpGet httpGetRequest = new HttpGet("https://www.app-server.example/mobile/msg" + paramString);
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGetRequest);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(httpResponse.getEntity()); 
            	JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                int resultState = -1;
                try{
                	resultState = resultJson.getInt("state");
                }catch(JSONException e){
					Log.v("JSON", e.getMessage());
					return null;
                }
                // The result object is returned only for state 1; missing JSON fields, non-200
                // replies and exceptions all give null.
                switch(resultState){
                case 1:
                	return resultJson;
                default:
                	Log.v("HTTP", "服务器bug");
                }
            }else{
            	Log.v("HTTP", "请求失败！");
            }
		} catch (ClientProtocolException e) {
			Log.v("HTTP", e.getMessage());
		} catch (IOException e) {
			Log.v("HTTP", e.getMessage());
		} catch (Exception e) {
			Log.v("HTTP", e.getMessage());
		}
		return null;
	}	

	/*
	 * 加载表白主列表
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：请求的表白数量
	 */
	public static ResultFromServer readImpulseMainHttp(Context context, UserInfo curUser, int loadNum){
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		// curUser must not be null; its email, passWord and campusId are read directly and signed
		// together with the requested count under the command impulsemain.
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("campusId", curUser.campusId);
		paraMap.put("count", loadNum);
		JSONObject paraJson = new JSONObject(paraMap);
		String paramString = httpGetParam(paraJson, "impulsemain");//调用该类中的一个简单的方法构造get请求
		// getHttpGetResult wraps the reply in a ResultFromServer, so a failure here gives an
		// object carrying an error code rather than the null the message readers return.
		return HttpManagerClass.getHttpGetResult("https://www.app-server.example/mobile/impulse" + paramString);
	}
	
	/*
	 * 表白列表加载更多
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：上一条表白的id
	 * 参数四：请求的表白数量
	 */
	public static ResultFromServer readMoreImpulseMainHttp(Context context, UserInfo curUser, int fromId, int loadNum){
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("campusId", curUser.campusId);
		// fromId is added beside the keys of readImpulseMainHttp, and the command becomes
		// impulsemore.
		paraMap.put("fromId", fromId);
		paraMap.put("count", loadNum);
		JSONObject paraJson = new JSONObject(paraMap);
		String paramString = httpGetParam(paraJson, "impulsemore");//调用该类中的一个简单的方法构造get请求
		return HttpManagerClass.getHttpGetResult("https://www.app-server.example/mobile/impulse" + paramString);
	}
	
	/*
	 * 发表表白
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：表白内容
	 * 参数四：标题
	 * 参数五：图片地址
	 * 参数六：用户位置
	 * 返回值：成功为1，失败为-1
	 */
	public static int sendImpulseHttp(Context context, UserInfo curUser, String content, String title, String photo_url, String location){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient;
		List<NameValuePair> paramsList;
		// The return value is normalized: 1 for state 1, and -1 for any other state, a missing
		// state, a non-200 status or an exception.
		int responseState = -1;

//		参数组合成需要的json格式
		Map<String, Object> paraMap = new HashMap<String, Object>();
		// The keys are sent exactly as written, with user_id, campus_id and photo_url in
		// snake_case, unlike the camelCase keys of the read calls.
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("user_id", curUser.idInServer);
		paraMap.put("campus_id", curUser.campusId);
		paraMap.put("location", location);
		paraMap.put("content", content);
		paraMap.put("photo_url", photo_url);
		paraMap.put("title", title);
		JSONObject paraJson = new JSONObject(paraMap);
			
		paramsList = HttpManagerClass.httpPostParam(paraJson, "sendimpulse");//构造post请求参数
		
		try {
			httpResquestHttpPost = new HttpPost("https://www.app-server.example/mobile/impulse");
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			int connectStatus = httpResponse.getStatusLine().getStatusCode();
			if(connectStatus == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity()); 
                JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                try{
                	responseState = resultJson.getInt("state");
                }catch(JSONException e){
                	Log.v("JSON", e.getMessage());
                	return responseState;
                }
                // Any state other than 1 is mapped to -1 here, so the caller never sees the
                // server's own code.
                switch(responseState){
                case 1:
                	return 1;
                default:
                	Log.v("HTTP", "服务器BUG！");
                	return -1;
                }
			}else{
				Log.v("HTTP", "服务器连接失败！");
				return -1;
			}
		}catch (ClientProtocolException e) {
			Log.v("http", e.getMessage());
		} catch (IOException e) {
			Log.v("http", e.getMessage());
		} catch (Exception e){
			Log.v("http", e.getMessage());
		}
		return -1;
	}	
	
	/*
	 * 用户进入某条表白，加载这条回复列表
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：本次加载的数量
	 * 参数四：表白的id
	 */
	public static JSONObject readImpulseSinglePageHttp(Context context, UserInfo curUser, int loadNum, int impulseIdOnServer){
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("id", impulseIdOnServer);
		paraMap.put("count", loadNum);
		JSONObject paraJson = new JSONObject(paraMap);
		String paramString = httpGetParam(paraJson, "impulsereply");//调用该类中的一个简单的方法构造get请求
		// httpGetJson returns the result object on state 1 and null otherwise, the same contract
		// as the message readers.
		return HttpManagerClass.httpGetJson("https://www.app-server.example/mobile/impulse" + paramString);
	}
	
	/*
	 * 加载更多回复
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：本次加载的回复数量
	 * 参数四：用户所加载表白的id
	 * 参数五：上一条回复的id
	 */
	public static JSONObject readImpulseMoreSinglePageHttp(Context context, UserInfo curUser, int loadNum, int impulseIdOnServer, int fromId){
		//参数组合成需要的json格式
 		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("id", impulseIdOnServer);
		paraMap.put("count", loadNum);
		// fromId is added beside the keys of readImpulseSinglePageHttp, and the command becomes
		// impulsereplymore.
		paraMap.put("fromId", fromId);
		JSONObject paraJson = new JSONObject(paraMap);
		String paramString = httpGetParam(paraJson, "impulsereplymore");//调用该类中的一个简单的方法构造get请求
		return HttpManagerClass.httpGetJson("https://www.app-server.example/mobile/impulse" + paramString);
	}
	
	/*
	 * 对表白发表回复
	 * 参数一：上下文
	 * 参数二：当前用户
	 * 参数三：回复的内容
	 * 参数四：表白的id
	 * 参数五：用户位置坐标
	 * 返回值：成功为1，失败为-1
	 */
	public static int sendImpulseReplyHttp(Context context, UserInfo curUser, String messageContent, int impulseIdOnServer, String userLocation){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient;
		List<NameValuePair> paramsList;
		int responseState = -1;
//		参数组合成需要的json格式
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("email", curUser.email);
		paraMap.put("password", curUser.passWord);
		paraMap.put("id", impulseIdOnServer);
		// The reply text goes under the key reply and the target impulse's server id under id.
		paraMap.put("reply", messageContent);
		paraMap.put("location", userLocation);
		JSONObject paraJson = new JSONObject(paraMap);
			
		paramsList = HttpManagerClass.httpPostParam(paraJson, "sendimpulsereply");
		
		try {
			httpResquestHttpPost = new HttpPost("https://www.app-server.example/mobile/impulse");
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			int connectStatus = httpResponse.getStatusLine().getStatusCode();
			if(connectStatus == HttpStatus.SC_OK){
                String result = EntityUtils.toString(httpResponse.getEntity()); 
                JSONObject jsonResult = new JSONObject(result);
                JSONObject resultJson = jsonResult.getJSONObject("result");
                try{
                	responseState = resultJson.getInt("state");
                }catch(JSONException e){
                	Log.v("JSON", e.getMessage());
                	return responseState;
                }
                // As in sendImpulseHttp, the result is folded to 1 or -1.
                switch(responseState){
                case 1:
                	return 1;
                default:
                	Log.v("HTTP", "服务器BUG！");
                	return -1;
                }
			}else{
				Log.v("HTTP", "服务器连接失败！");
				return -1;
			}
		}catch (ClientProtocolException e) {
			Log.v("http", e.getMessage());
		} catch (IOException e) {
			Log.v("http", e.getMessage());
		} catch (Exception e){
			Log.v("http", e.getMessage());
		}
		return -1;
	}	

	/*
	 * 客户端通过get将参数传到服务器端
	 * 参数一：参数表
	 * 参数二：cmd在服务器定义的访问接口
	 * 参数三：请求地址
	 */
	public static ResultFromServer getHttp(Map<String, Object> paraMap, String cmd, String phpPath){
		// Generic GET: any map of values is signed under cmd and appended to phpPath. phpPath must
		// not already hold a query string, because the built one starts with ?.
		JSONObject paraJson = new JSONObject(paraMap);
		String paramString = HttpManagerClass.httpGetParam(paraJson, cmd);//调用该类中的一个简单的方法构造get请求
		return HttpManagerClass.getHttpGetResult(phpPath + paramString);
	}
	
	/*
	 * 客户端提交数据，通过post将参数传到服务器端
	 */
	public static ResultFromServer postHttp(Map<String, Object> paraMap, String cmd, String phpPath){
		// Generic POST: the map is signed under cmd, sent as form fields to phpPath, and the reply
		// comes back as a ResultFromServer.
		JSONObject paraJson = new JSONObject(paraMap);
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, cmd);//构造post请求参数
		return HttpManagerClass.getHttpPostResult(phpPath, paramsList);
	}
	
	/**
	 * 通过post提交参数，直接返回服务器返回的完整json
	 */
	public static JSONObject jsonPostHttp(Map<String, Object> paraMap, String cmd, String phpPath){
		// Returns the whole parsed reply, not only its result part, and does not check state, so
		// interpreting it is left to the caller.
		JSONObject paraJson = new JSONObject(paraMap);
		List<NameValuePair> paramsList = HttpManagerClass.httpPostParam(paraJson, cmd);//构造post请求参数
		return HttpManagerClass.getJsonByPostHttp(phpPath, paramsList);
	}
	
	/*
	 * 客户端提交数据，通过post将参数传到服务器端，失败时返回null
	 */
	private static JSONObject getJsonByPostHttp(String phpPath, List<NameValuePair> paramsList){
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient = null;
		// resultJson stays null unless the status is 200 and the body parses as a JSON object.
		// Each listed exception is swallowed, so null is the only failure signal.
		JSONObject resultJson = null;
		try{
			httpResquestHttpPost = new HttpPost(phpPath);
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
//			设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);

			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			int connectStatus = httpResponse.getStatusLine().getStatusCode();
			if(connectStatus == HttpStatus.SC_OK){
		        String result = EntityUtils.toString(httpResponse.getEntity());
		        resultJson = new JSONObject(result);
			}
		} catch (IllegalArgumentException e) {
			//出错时返回已得到的结果
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e){
		} finally{
			// The finally block shuts the client down on every path, including those that end in
			// the empty catch blocks above.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resultJson;
	}
	
	/*
	 * 向自己服务器发起请求，如果成功，返回自己内部格式的版本号
	 * 第一个参数：该方法将向这个url发起请求
	 */
	public static String getApkVersion(String phpPath){
		String versionInSerber = null;
		// The query is built by hand and holds only ct, with no json, cmd or key, so this request
		// carries no key.
		StringBuilder paramString = new StringBuilder();
		paramString.append("?");
		
		String ct = null;
		
		HttpClient httpClient = null;

		try {
			// URL-encoding the fixed text Android leaves it unchanged, so the final URL is phpPath
			// followed by ?ct=Android.
			ct = URLEncoder.encode("Android", HTTP.UTF_8);
			paramString.append("ct=" + ct);
		} catch (UnsupportedEncodingException e) {
			Log.v("主页面", "获取服务器端版本号失败");
		}

		// If encoding threw, ct is still null, the request is skipped, and the method returns
		// null.
		if(ct != null){
			phpPath = phpPath + paramString.toString();
			try {
				HttpGet httpgetRequest = new HttpGet(phpPath);
				httpClient = new DefaultHttpClient();
//				设置连接和读取的超时时间
				httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
				// Unlike the other methods, this call always sets a 6000 ms read timeout as well
				// as the connect timeout.
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 6000);
				org.apache.http.HttpResponse httpResponse = httpClient.execute(httpgetRequest);
			
				// The body is returned as plain text without JSON parsing; any non-200 status
				// leaves null.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					//关闭连接后返回依赖字符串
					versionInSerber = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
					Log.v("主页面", "获取服务器端版本号失败");
			}
			if(httpClient != null){
    			httpClient.getConnectionManager().shutdown();
    		}
		}
		return versionInSerber;
	}
	
	/**
	 * 通过get请求上传到服务器，接收服务器返回的json
	 * @param phpPath 带参数的请求地址
	 */
	private static final ResultFromServer getHttpGetResult(String phpPath){
		// Every outcome is reported through the returned object: connectStatus holds the HTTP
		// code, or a ConstantClass error code when one of the caught exceptions stops the call.
		// Runtime exceptions other than IllegalArgumentException are not caught here.
		ResultFromServer curResultFromServer = new ResultFromServer();
		HttpGet httpGetRequest;
		HttpClient httpClient = null;
		String result;
		int connectStatus;
		//服务器上的数据状态
		int dataStatus;
		JSONObject resultJsonObject;
	    try {
            httpGetRequest = new HttpGet(phpPath);
            httpClient = new DefaultHttpClient();
			//设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
            // Only the 6000 ms connect timeout is set, so reads wait as long as the client default
            // allows.
            org.apache.http.HttpResponse httpResponse = httpClient.execute(httpGetRequest);
            connectStatus = httpResponse.getStatusLine().getStatusCode();
            curResultFromServer.connectStatus = connectStatus;
            if(connectStatus == HttpStatus.SC_OK){
                result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonResult = new JSONObject(result);
                resultJsonObject = jsonResult.getJSONObject("result");
                // getInt throws when state is missing or not numeric. The handler below then turns
                // that into ERROR_JSON and overwrites the 200 already stored in connectStatus.
                dataStatus = resultJsonObject.getInt("state");
                curResultFromServer.dataStatus = dataStatus;
                //数据状态正常时才保存返回内容
                if(dataStatus == 1){
                	// For any state other than 1 the caller gets dataStatus but resultJsonObject
                	// keeps the value the new object started with.
                	curResultFromServer.resultJsonObject = resultJsonObject;
                }
            }
		//出错时connectStatus置为负数错误码
		} catch (IllegalArgumentException e) {
			// HttpGet throws IllegalArgumentException when phpPath cannot be parsed as a URI.
			curResultFromServer.connectStatus = ConstantClass.ERROR_URL_ILEGAL;
		} catch (UnsupportedEncodingException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_ENCODETYPE_UNSUPPORT;
		} catch (ClientProtocolException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_HTTP_PROTOCOL;
		} catch (IOException e) {
			// IOException covers timeouts and unreachable hosts as well as failures while reading
			// the body.
			curResultFromServer.connectStatus = ConstantClass.ERROR_HTTP_SERVER_NORESPONSE;
		} catch (JSONException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_JSON;
		} finally{
			// Shutdown in finally releases the per-call client whether or not an exception
			// occurred.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return curResultFromServer;
	}

	/**
	 * 通过post请求上传到服务器，接收服务器返回的json
	 * @param phpPath 请求地址
	 * @param paramsList 要上传的参数
	 */
	private static final ResultFromServer getHttpPostResult(String phpPath, List<NameValuePair> paramsList){
		// Mirrors getHttpGetResult for POST, with the same field filling and the same mapping of
		// exceptions to ConstantClass codes.
		ResultFromServer curResultFromServer = new ResultFromServer();
		HttpPost httpResquestHttpPost;
		HttpEntity httpEntity;
		HttpClient httpClient = null;
		String result;
		int connectStatus;
		//服务器上的数据状态
		int dataStatus;
		JSONObject resultJsonObject;
		try{
			httpResquestHttpPost = new HttpPost(phpPath);
			// The list is form-encoded in UTF-8; for example, the json value {} is sent as
			// json=%7B%7D in the body.
			httpEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
			httpResquestHttpPost.setEntity(httpEntity);
			httpClient = new DefaultHttpClient();
			//设置连接的超时时间
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
			
			//cmd为chatUpdate时将读取超时时间设长一些
			if(paramsList.get(3).getValue().equals("chatUpdate")){
				// Index 3 is cmd because httpPostParam always adds json, ct, cv, cmd and key in
				// that order, and every list passed here comes from httpPostParam. For chatUpdate
				// the read timeout is raised to 120000 ms, two minutes; for other commands it is
				// not set here.
				httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 120000);
			}

			org.apache.http.HttpResponse httpResponse = httpClient.execute(httpResquestHttpPost);

			connectStatus = httpResponse.getStatusLine().getStatusCode();
			curResultFromServer.connectStatus = connectStatus;
			if(connectStatus == HttpStatus.SC_OK){
		        result = EntityUtils.toString(httpResponse.getEntity());
		        JSONObject jsonResult = new JSONObject(result);
		        resultJsonObject = jsonResult.getJSONObject("result");
		        // A missing state throws and is reported as ERROR_JSON, replacing the HTTP code.
		        dataStatus = resultJsonObject.getInt("state");
		        curResultFromServer.dataStatus = dataStatus;
		        //数据状态正常时才保存返回内容
		        if(dataStatus == 1){
		        	curResultFromServer.resultJsonObject = resultJsonObject;
		        }
			}
		//出错时connectStatus置为负数错误码
		} catch (IllegalArgumentException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_URL_ILEGAL;
		} catch (UnsupportedEncodingException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_ENCODETYPE_UNSUPPORT;
		} catch (ClientProtocolException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_HTTP_PROTOCOL;
		} catch (IOException e) {
			curResultFromServer.connectStatus = ConstantClass.ERROR_HTTP_SERVER_NORESPONSE;
		} catch (JSONException e){
			curResultFromServer.connectStatus = ConstantClass.ERROR_JSON;
		} finally{	
			// The client is shut down on every path, as in the GET variant.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return curResultFromServer;
	}
	private static final String getHttpGetParams(List<NameValuePair> paramsList){
		// Builds ?name=value&... in list order, URL-encoding each value in UTF-8. Only the names
		// json, ct, cv, cmd and key are kept; pairs with any other name are dropped without
		// notice.
		StringBuilder paramString = new StringBuilder();
		paramString.append("?");
		Iterator<NameValuePair> iterator = paramsList.iterator();
		while(iterator.hasNext()){
			NameValuePair pair = iterator.next();
			if(pair.getName().equals("json")){
				try {
					String json = URLEncoder.encode(pair.getValue(), HTTP.UTF_8);
					paramString.append(pair.getName() + "=" + json + "&");
				} catch (UnsupportedEncodingException e) {
					// If a value cannot be encoded, its pair is left out of the query while the
					// loop goes on.
					e.printStackTrace();
				}
			}
			if(pair.getName().equals("ct")){
				try {
					String ct = URLEncoder.encode(pair.getValue(), HTTP.UTF_8);
					paramString.append(pair.getName() + "=" + ct + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(pair.getName().equals("cv")){
				try {
					String cv = URLEncoder.encode(pair.getValue(), HTTP.UTF_8);
					paramString.append(pair.getName() + "=" + cv + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}		
			if(pair.getName().equals("cmd")){
				try {
					String cmd = URLEncoder.encode(pair.getValue(), HTTP.UTF_8);
					paramString.append(pair.getName() + "=" + cmd + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			if(pair.getName().equals("key")){
				try {
					String key = URLEncoder.encode(pair.getValue(), HTTP.UTF_8);
					paramString.append(pair.getName() + "=" + key + "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// This drops the trailing &. For example, the pairs json={} and cmd=abc give
		// ?json=%7B%7D&cmd=abc& before the drop and ?json=%7B%7D&cmd=abc after it. With no kept
		// pair, the ? itself is removed and an empty string is returned.
		paramString.deleteCharAt(paramString.length() - 1);
		return paramString.toString();
	}
	
	private static final String httpGetParam(JSONObject jsonObject, String cmd){
		// Signs in the same way as httpPostParam, then renders the same five pairs as a query
		// string. It returns null when MD5 is unavailable.
		String json = jsonObject.toString();
		
		String ct = StaticClass.ct;
		String cv = StaticClass.cv;
		String key;
		
//		md5加密串
		String md5String = json + ct + cv + cmd;
		try{
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(md5String.getBytes());
			byte[] md = mdInst.digest();
			key = ConstantClass.byteArrayToHexString(md);
		}catch(NoSuchAlgorithmException error){
			Log.v("MD5", "MD5加密失败！");
			return null;
		}
		
		// The pairs are added in the fixed order json, ct, cv, cmd, key, and getHttpGetParams
		// keeps that order in the URL.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("json", json));
		paramsList.add(new BasicNameValuePair("ct", ct));
		paramsList.add(new BasicNameValuePair("cv", cv));
		paramsList.add(new BasicNameValuePair("cmd", cmd));
		paramsList.add(new BasicNameValuePair("key", key));
		
		return HttpManagerClass.getHttpGetParams(paramsList);
	}
	
	private static final JSONObject httpGetJson(String phpPath){
		HttpGet httpGetRequest;
		HttpClient httpClient;
		HttpResponse httpResponse;

        try {
    		// Returns the result object only for a 200 reply with state 1. No timeout is
    		// configured, and every failure is logged and turned into null.
    		httpGetRequest = new HttpGet(phpPath);
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGetRequest);

            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            	String result = EntityUtils.toString(httpResponse.getEntity()); 
            	JSONObject jsonResult = new JSONObject(result);
                JSONObject tmpJsonObject = jsonResult.getJSONObject("result");
                int resultState = -1;
                try{
                	resultState = tmpJsonObject.getInt("state");
                }catch(JSONException e){
                	Log.v("JSON", e.getMessage());
                	return null;
                }
                switch(resultState){
                case 1:
                	return tmpJsonObject;
                default:
                	Log.v("HTTP", "服务器bug");
                }
            }else{
            	Log.v("HTTP", "请求失败！");
            }
		} catch (ClientProtocolException e) {
			Log.v("HTTP", e.getMessage());
		} catch (IOException e) {
			Log.v("HTTP", e.getMessage());
		} catch (Exception e){
			Log.v("HTTP", e.getMessage());
		}
        return null;
	}

	private static final List<NameValuePair> httpPostParam(JSONObject jsonObject, String cmd){
		// The key is the MD5 of the JSON text, ct, cv and cmd joined with no separator. The server
		// can only match it by hashing the exact json string that is sent, which is why the string
		// is computed once and reused.
		String json = jsonObject.toString();
		
		String ct = StaticClass.ct;
		String cv = StaticClass.cv;
		String key;
			
//		md5加密串
		String md5String = json + ct + cv + cmd;
		try{
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(md5String.getBytes());
			byte[] md = mdInst.digest();
			key = ConstantClass.byteArrayToHexString(md);
		}catch(NoSuchAlgorithmException error){
			Log.v("MD5", "MD5加密失败！");
			// A null list means signing failed; no pairs are built in that case.
			return null;
		}
		
		// getHttpPostResult reads cmd at index 3, so it depends on this order: json, ct, cv, cmd,
		// key.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("json", json));
		paramsList.add(new BasicNameValuePair("ct", ct));
		paramsList.add(new BasicNameValuePair("cv", cv));
		paramsList.add(new BasicNameValuePair("cmd", cmd));
		paramsList.add(new BasicNameValuePair("key", key));
		
		return paramsList;
	}
	
	private static final List<NameValuePair> httpPostParam(JSONArray jsonArray, String cmd){
		// Same as the JSONObject version, except that json holds an array's text, for example
		// [1,2], and that text is what gets hashed and sent.
		String json = jsonArray.toString();
		
		String ct = StaticClass.ct;
		String cv = StaticClass.cv;
		String key;
			
//		md5加密串
		String md5String = json + ct + cv + cmd;
		try{
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(md5String.getBytes());
			byte[] md = mdInst.digest();
			key = ConstantClass.byteArrayToHexString(md);
		}catch(NoSuchAlgorithmException error){
			Log.v("MD5", "MD5加密失败！");
			return null;
		}
		
		// The pairs go in the same order as in the JSONObject version, so index 3 is again cmd for
		// getHttpPostResult.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("json", json));
		paramsList.add(new BasicNameValuePair("ct", ct));
		paramsList.add(new BasicNameValuePair("cv", cv));
		paramsList.add(new BasicNameValuePair("cmd", cmd));
		paramsList.add(new BasicNameValuePair("key", key));
		
		return paramsList;
	}
}
