package com.belvilor.android.general_video.live.liveinterface;

import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Base for the page bridge: every hook here does nothing, so subclasses override only what they
 * need.
 */
public abstract class WaquBridge {

	/**
	 * 登录返回
	 */
	protected void login() {

	}

	/**
	 * 分享返回
	 */
	protected void onGetShareData(String webviewTitle, String weiboMessage, String shareImgUrl,
								  String shareWebviewTitle, String shareUrl, String GameType) {

	}
	/**
	 * 检查app是否安装
	 * @param gameContent(app的下载地址)
	 * @return
	 */
	public int getAppStatus(String gameContent){
		// The default returns 0 for any input.
		return 0;
	}
	/**
	 * 下载wapgame
	 * @param gameContent(url)
	 */
	public void downloadApp(String gameContent){
		
	}
	/**
	 * 复制
	 * @param gameContent
	 */
	public void copyContent(String gameContent){
		
	}
	/**
	 * 钻石消费
	 * @param diamond
	 */
	public void consumeDiamond(int diamond){
		
	}
	/**
	 * 打开礼包
	 */
	public void openGiftPackage() {

	}
	/**
	 * 预览哇趣秀
	 * @param code
	 * @param colors
	 */
	public void previewWaquShow(String code,int[] colors){
		
	}
	/**
	 * 发布哇趣秀视频
	 * @param code
	 * @param colors
	 * @param banner
	 */
	public void saveWaquShow(String code, int[] colors, String banner) {

	}

	public void closeWebview(){

	}

	//toast 通用方法
	@JavascriptInterface
	public void toast(String msg){
		// Null or empty messages show no toast. Of the methods here, only this one carries
		// @JavascriptInterface, which WebView requires from API 17 before page script can call it.
		if(StringUtil.isNotNull(msg))
			CommonUtil.showToast(msg);
	}

	public void openWaquShowPage(String parmas) {

	}
}
