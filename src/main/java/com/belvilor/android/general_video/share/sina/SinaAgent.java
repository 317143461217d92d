/*
 * Posts a text status to Sina Weibo, authorizing first when the saved token has expired.
 * sendMsgToSinaWeibo checks the expiry time kept in prefs. If it has passed, it starts SSO
 * authorization with the app key, REDIRECT_URI and SCOPE, and AuthListener stores the new token
 * and expiry and then sends. Otherwise doSend posts right away. doSend sends the access_token and
 * status form fields from an AsyncTask, and SendListener broadcasts "action_share_success" locally
 * when the reply looks like a created status. The static SsoHandler is shared with
 * shareSsoHandler, which the hosting activity calls from onActivityResult so the SSO result
 * reaches AuthListener.
 */
package com.belvilor.android.general_video.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.auth.SimpleHttpClient;
import com.belvilor.android.general_video.config.WaquAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SinaAgent {

	/**
	 * Lazily created singleton, handed out by the synchronized getInstance.
	 */
	private static SinaAgent instance;
	/**
	 * Comma-separated permissions requested when a new authorization is started.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog";

	/**
	 * Replaced each time authorization starts and null until the first one, so shareSsoHandler
	 * ignores activity results that arrive before any authorization.
	 */
	private static SsoHandler mSsoHandler;

	private static final String REDIRECT_URI = "http://www.videoapp.example";
	/** Weibo's API host: the system property "weibo.host", by default the stand-in on this machine (the API host's server). */
	private static final String WEIBO_HOST = System.getProperty("weibo.host", WaquAPI.BASE_OFFLINE_URL);
	/**
	 * Text-status endpoint used by doSend, built by appending the path to WEIBO_HOST.
	 */
	private static final String SHARE_TEXT_URL = WEIBO_HOST + "2/statuses/update.json";
	private static final String SHARE_LOCAL_IMAGE_URL = WEIBO_HOST + "2/statuses/upload.json";

	private SinaAgent() {
	}

	/**
	 * Compares the saved absolute expiry in milliseconds with now. A missing pref defaults to 0,
	 * so before any authorization this returns false. Integer division truncates, so a token with
	 * only 999 ms left gives 0 seconds and counts as expired.
	 */
	private boolean isTokenValid() {
		long expiredSplitTime = PrefsUtil.getLongPrefs(SAVE_EXPIRE, 0) - System.currentTimeMillis();
		long expiredSplitTimeSecond = expiredSplitTime / 1000;
		if (expiredSplitTimeSecond > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static SinaAgent getInstance() {
		if (null == instance) {
			instance = new SinaAgent();
		}
		return instance;
	}

	
	/**
	 * Hands the activity result to the handler from the latest authorize call, which then calls
	 * AuthListener.
	 */
	public void shareSsoHandler(int requestCode, int resultCode, Intent data){
		if(mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	

	/**
	 * The content travels inside AuthListener, so the share resumes after authorization instead of
	 * being lost.
	 */
	public void sendMsgToSinaWeibo(Activity context, String content) {
		if(!isTokenValid()){
			WeiboAuth mWeiboAuth = new WeiboAuth(context, context.getString(R.string.sina_wb_appkey), REDIRECT_URI, SCOPE);
			mSsoHandler = new SsoHandler(context, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener(content));
		}else{
			doSend(content);
		}
	}


	private void doSend(String content){
		// A new client is made for every send, and its connection manager is shut down in the
		// finally block after the request.
		final HttpClient client = (new SimpleHttpClient()).prepare();
		final HttpPost post = new HttpPost(SHARE_TEXT_URL);
		final List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		// The token is read from prefs when doSend is called, so a token just saved by
		// AuthListener is used; if none is saved, the value is empty.
		nvps.add(new BasicNameValuePair("access_token", PrefsUtil.getStringPrefs(SAVE_TOKEN, "")));
		nvps.add(new BasicNameValuePair("status", content));
		new AsyncTask<Void, Void, String>(){
			protected String doInBackground(Void... args) {
				try {  
					// Built inside the try because UrlEncodedFormEntity can throw on the encoding
					// name.
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
					HttpResponse resp = client.execute(post);
					String response = EntityUtils.toString(resp.getEntity());
					return response;
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					client.getConnectionManager().shutdown();
				}  
				// Reached after any exception, and the null result is ignored by SendListener.
				return null;
			}

			// Runs on the UI thread, so the success broadcast is sent from there.
			protected void onPostExecute(String result) {
				new SendListener().onComplete(result);
			};

		}.execute();
	}

	/**
	 * Called directly with the raw response text; onWeiboException is never called from this
	 * class.
	 */
	private class SendListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (response != null) {
				// Success is judged only by the substring "created_at" in the response body; an
				// error reply without it produces no broadcast and no message.
				if (response.indexOf("created_at")>=0) {
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_success"));
				} 
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}


	private class AuthListener implements WeiboAuthListener {
		private String mContent;		
		public AuthListener(String content){
			mContent = content;
		}

		public void send(){
			doSend(mContent);
		}
		
		@Override
		public void onComplete(Bundle value) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(value);
			if (accessToken.isSessionValid()) {
				PrefsUtil.saveStringPrefs(SAVE_TOKEN, value.getString("access_token"));
				// expires_in is in seconds and is stored as an absolute time in milliseconds: with
				// expires_in "86400" at time T, the saved value is T + 86,400,000, which
				// isTokenValid later compares with the clock.
				PrefsUtil.saveLongPrefs(SAVE_EXPIRE, System.currentTimeMillis() + Long.parseLong(value.getString("expires_in")) * 1000);
				//token is valid ,share
				send();
			}else{
				// Shown when the parsed token is not a valid session; nothing is saved and nothing
				// is sent.
				CommonUtil.showToast(WaquApplication.getInstance(), "授权失败", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * Pref keys shared by isTokenValid, doSend and AuthListener.
	 */
	private static final String SAVE_TOKEN = "sinawb_access_token";
	private static final String SAVE_EXPIRE = "sinawb_expires_in";

}
