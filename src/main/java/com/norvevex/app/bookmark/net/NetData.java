/*
 * Wraps the app's calls to its bookmark server and to a feedback server as HTTP POST requests with
 * form-encoded parameters. Each public method picks an endpoint under BASE_URL or FEEDBACK_URL,
 * builds name-value pairs and hands them to getData. getData runs the request as a blocking call
 * on the calling thread and returns the response body as a string, or null. Some methods discard
 * that result. No connection state is shared, because every call creates its own client and shuts
 * it down.
 */
package com.norvevex.app.bookmark.net;

import android.os.Build;

import com.norvevex.app.bookmark.common.Common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetData {
	public static String BASE_URL = "https://bookmark.example/";
	public static String FEEDBACK_URL = "http://feedback.example/";

	public static String getAllApps(String lastId) {
		// lastId is appended straight onto the path with no separator or encoding. No form
		// parameters are sent, although the request is still a POST.
		String urlToPost = BASE_URL + "websites/getWebsites" + lastId;
		return getData(urlToPost);
	}

	public static String getAppsBySearch(String key) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("query", key));
		String urlToPost = BASE_URL + "websites/getAppBySearchLatest";
		return getData(urlToPost, param);
	}

	public static String syncComputer(String id, String data,
			String changedApp, String deletedApp, boolean firstime) {
		// firstime selects the FirstTime endpoint. Both variants send the same four parameters.
		String urlToPost;
		if (firstime)
			urlToPost = BASE_URL + "site/syncComputerFirstTime";
		else
			urlToPost = BASE_URL + "site/syncComputer";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		param.add(new BasicNameValuePair("data", data));
		param.add(new BasicNameValuePair("changed", changedApp));
		param.add(new BasicNameValuePair("deleted", deletedApp));

		return getData(urlToPost, param);
	}

	public static String syncComputerFolder(String id, String folder,
			String changedFolder, String deletedFolder, boolean firstime) {
		String urlToPost;
		if (firstime)
			urlToPost = BASE_URL + "folders/syncComputerFolderFirstTime";
		else
			urlToPost = BASE_URL + "folders/syncComputerFolder";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		param.add(new BasicNameValuePair("data", folder));
		param.add(new BasicNameValuePair("changed", changedFolder));
		param.add(new BasicNameValuePair("deleted", deletedFolder));
		return getData(urlToPost, param);
	}

	public static String syncSettingResult(String id, String pass,
			String email, int syncType) {
		// syncType 1 selects registerUserIdV3 and 2 selects signinUserIdV3. Any other value, such
		// as 0 or 3, falls through to forgotCodeV3. All three send the same userId, password and
		// emailId fields.
		String urlToPost;
		if (syncType == 1)
			urlToPost = BASE_URL + "users/registerUserIdV3";
		else if (syncType == 2)
			urlToPost = BASE_URL + "users/signinUserIdV3";
		else
			urlToPost = BASE_URL + "users/forgotCodeV3";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		param.add(new BasicNameValuePair("password", pass));
		param.add(new BasicNameValuePair("emailId", email));
		return getData(urlToPost, param);
	}

	public static void updateComputer(String id) {
		String urlToPost = BASE_URL + "site/updateComputerSyncStatus";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		// The string returned by getData is dropped, so the caller gets no sign of success or
		// failure.
		getData(urlToPost, param);
	}

	public static void updateComputerFolder(String id, String data) {
		String urlToPost = BASE_URL + "folders/updateComputerSyncStatus";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		param.add(new BasicNameValuePair("data", data));
		getData(urlToPost, param);
	}

	public static String updateRecoverEmail(String id, String data) {
		String urlToPost = BASE_URL + "users/updateRecoverEmail";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", id));
		param.add(new BasicNameValuePair("emailId", data));
		return getData(urlToPost, param);
	}

	public static String getData(String urlToPost) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		return getData(urlToPost, param);
	}

	/**
	 * Returns null when the response has no entity. It also returns null when the request throws a
	 * ClientProtocolException or IOException, since both are caught and only printed.
	 */
	public static String getData(String urlToPost, ArrayList<NameValuePair> param) {
		HttpPost httppost = new HttpPost(urlToPost);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String result = null;
		try {
			// Parameters go out as a URL-encoded form body in UTF-8. An empty list, as passed by
			// the one-argument overload, still sends an empty body.
			httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			response = httpclient.execute(httppost);
			// Get hold of the response entity
			HttpEntity entity = response.getEntity();
			// Read the contents of an entity and return it as a String.
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = Common.convertStreamToString(instream);
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the connections of the client created
			// for this call.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	public static void sendReport(String channel, String feedback, String app) {
		String urlToPost = FEEDBACK_URL + "android/insertFeedBack";
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("appName", app));
		// deviceName joins two Build fields with a space. feedBack packs the channel and the text
		// into one string: channel "web" with feedback "ok" gives "Channel Name: web, Feedback:
		// ok".
		param.add(new BasicNameValuePair("deviceName", Build.MANUFACTURER + " "
				+ Build.PRODUCT));
		param.add(new BasicNameValuePair("feedBack", "Channel Name: " + channel
				+ ", Feedback: " + feedback));
		getData(urlToPost, param);
	}

}
