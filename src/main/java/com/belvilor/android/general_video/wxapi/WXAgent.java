/*
 * Static helpers around the WeChat SDK: each call builds and registers a fresh IWXAPI with the app
 * id from string resources. They check that the app is installed and supports the API, share a
 * webpage link with a thumbnail to the timeline or a chat, and request user-info authorization.
 * Send failures broadcast action_share_fail on the local broadcast manager, and most also show a
 * toast; the install check only shows a toast.
 */
package com.belvilor.android.general_video.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;

public class WXAgent {

	/**
	 * 创建WXAPI
	 * @return
	 */
	public static IWXAPI createWXAPI(){
		// The last argument false turns off the SDK's signature check.
		IWXAPI api = WXAPIFactory.createWXAPI(Application.getInstance(), Application.getInstance().getString(R.string.weixin_appid), false);
		api.registerApp(Application.getInstance().getString(R.string.weixin_appid));
		return api;
	}

	/**
	 * 检测微信是否安装及支持
	 * @return
	 */
	public static boolean isWXInstallAndSupport(){
		IWXAPI msgApi = createWXAPI();
		// Installation is checked before API support, and each failure shows its own toast and
		// returns false.
		if(!msgApi.isWXAppInstalled()){
			CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信!", Toast.LENGTH_SHORT);
			return false;
		}
		if(!msgApi.isWXAppSupportAPI()){
			CommonUtil.showToast(WaquApplication.getInstance(), "请升级微信!", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	
	
	/**
	 * 通过微信分享内容
	 * @param msgTitle
	 * @param bmp
	 * @param msgDesc
	 * @param url
	 * @param isFriend
	 * @return
	 */
	public static boolean sendMsgToWx(String msgTitle, Bitmap bmp, String msgDesc, String url, boolean isFriend){
		boolean result = false;
		// A null bitmap returns false with no toast and no broadcast.
		if(bmp == null){
			return result;
		}
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = msgTitle;
	        // The thumbnail is forced to 150x150 whatever its aspect ratio, so a 300x200 image is
	        // squashed into a square.
	        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	        msg.setThumbImage(thumb);
	        msg.description = msgDesc;
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        // The current time in milliseconds tags each request, so requests made in different
	        // milliseconds differ.
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg;
	        // true posts to the timeline and false to a single chat session.
	        req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	        IWXAPI api = createWXAPI();
	    	result =  api.sendReq(req);
	    	if(!result){
	    		CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
				Intent shareIntent = new Intent("action_share_fail");
				LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(shareIntent);
	    	}
		}catch (Exception e){
			Intent shareIntent = new Intent("action_share_fail");
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(shareIntent);
			LogUtil.e(e);
			result = false;
		}
		return result;
	}


	/**
	 * 微信授权
	 */
	public static void sendRequestAuth(){
		SendAuth.Req req = new SendAuth.Req();
		// The scope asks for user info, and the state string comes back with the auth response so
		// it can be matched there.
		req.scope="snsapi_userinfo";
		req.state="waqu_auth";
		IWXAPI api = createWXAPI();
		boolean isSendSuccess = api.sendReq(req);
		// An auth send failure reuses the share-failure action, so share listeners also receive
		// it.
		if(!isSendSuccess){
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("action_share_fail"));
			CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
		}
	}
}
