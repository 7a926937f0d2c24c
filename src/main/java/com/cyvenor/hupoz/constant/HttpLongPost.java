/*
 * Sends one signed form POST to the server and returns its parsed reply. postHttp turns the map
 * into JSON, httpPostParam builds the form fields with an MD5 key, and getHttpPostResult posts
 * them with a fresh client. It then reads the "result" object from the body. The client of the
 * request in progress sits in the shared httpClient field, so shunDownHttpClient can stop it from
 * outside as well as after the request.
 */
package com.cyvenor.hupoz.constant;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.StaticClass;

public class HttpLongPost {
	
	/**
	 * Set for each request in getHttpPostResult and cleared by shunDownHttpClient, so it is null
	 * whenever no request is running.
	 */
	public HttpClient httpClient;
	
	public ResultFromServer postHttp(Map<String,Object> hashMap,
			final String command,final String url){
		
		ResultFromServer resultFromServer=null;
				
		// With a null map or an empty command or url, no request is made and null is returned,
		// unlike the non-null result that carries a negative connectStatus.
		if(hashMap!=null&&!TextUtils.isEmpty(command)&&!TextUtils.isEmpty(url)){
			JSONObject myJsonObject=new JSONObject(hashMap);//wrap the HashMap in a JSONObject
			List<NameValuePair> paramsList=httpPostParam(myJsonObject,command);
			resultFromServer=getHttpPostResult(url,paramsList);
		}
		
		return resultFromServer;
	}
	
	/**
	 * release http client
	 * */
	public void shunDownHttpClient(){
		// Clearing the field before shutting down means a second caller finds null and does not
		// shut the same client down twice.
		HttpClient client=httpClient;//the page's onDestroy and the request's finally may both get here
		httpClient=null;
		if(client!=null){
			client.getConnectionManager().shutdown();//release http client
		}
	}
	
	/**
	 * HTTP post data that is transported to server, signed with an MD5 key
	 * **/
	private final List<NameValuePair> httpPostParam(JSONObject json,String command){
		
		String key;
		String temp=json.toString();
		// The signed text is the JSON, then ct, cv and command, joined with no separators, so the
		// key only matches a string built in exactly this order.
		temp=new StringBuilder(temp).append(StaticClass.ct).append(StaticClass.cv).append(command).toString();
		
		try{
			MessageDigest md5=MessageDigest.getInstance("MD5");
			md5.update(temp.getBytes());
			byte []output=md5.digest();
			key=ConstantClass.byteArrayToHexString(output);
		}catch(NoSuchAlgorithmException e){
			Log.v("MD5","MD5加密失败！");
			return null;
		}
		
		List <NameValuePair> params=new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("json", json.toString()));
		params.add(new BasicNameValuePair("ct", StaticClass.ct));
		params.add(new BasicNameValuePair("cv", StaticClass.cv));
		params.add(new BasicNameValuePair("cmd", command));
		params.add(new BasicNameValuePair("key", key));
		
		return params;
	}
	
	/**
	 * HTTP post method
	 * **/
	private final ResultFromServer getHttpPostResult(String urlString,List<NameValuePair> paramsList) {

		HttpPost httpResquestHttpPost;
		HttpResponse httpResponse;
		HttpEntity httpEntity;
		JSONObject resultJsonObject;
		ResultFromServer resultFromServer=new ResultFromServer();
		
		try{
			httpResquestHttpPost=new HttpPost(urlString);
			httpEntity=new UrlEncodedFormEntity(paramsList,"UTF-8");
			httpResquestHttpPost.setEntity(httpEntity);
			
			HttpClient client=httpClient=new DefaultHttpClient();
			// Connect timeout is 6000 ms; the socket read timeout is 120000 ms.
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,6000);
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 120000);
			httpResponse=client.execute(httpResquestHttpPost);
			
			//return StatusLine object that includes connection status
			resultFromServer.connectStatus=httpResponse.getStatusLine().getStatusCode();
			
			// For any status other than 200, dataStatus and resultJsonObject keep whatever values
			// ResultFromServer starts with.
			if(resultFromServer.connectStatus==HttpStatus.SC_OK){
				
				String strResultString = EntityUtils.toString(httpResponse.getEntity());
				resultJsonObject=new JSONObject(strResultString).getJSONObject("result");
				resultFromServer.dataStatus=resultJsonObject.getInt("state");
				
				// The JSON is handed back only when state is 1; other states leave only dataStatus
				// set.
				if(resultFromServer.dataStatus==1){
					resultFromServer.resultJsonObject=resultJsonObject;
				}
			}
			
		}catch(IllegalArgumentException e){
			resultFromServer.connectStatus=-2;
		}catch(UnsupportedEncodingException e){
			resultFromServer.connectStatus=-3;
		}catch(ClientProtocolException e){
			// ClientProtocolException is an IOException, so it must be caught before IOException
			// to get -4 instead of -5.
			resultFromServer.connectStatus=-4;
		}catch(IOException e){
			resultFromServer.connectStatus=-5;
		}catch(JSONException e){
			resultFromServer.connectStatus=-5;
		}finally{
			// Runs on success and on every caught failure, so no client outlives the call.
			shunDownHttpClient();
		}
		
		return resultFromServer;
	}
	
}
