package com.belvilor.android.general_video.ui.extendviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 通用网页: loads app pages with the common request params, hands the page the user's uid, asks the
 * page for its share data and opens non-http links with the app that owns their scheme.
 */
public class CommonWebView extends WebView {

	private String mLoadUrl;

	public CommonWebView(Context context) {
		this(context, null);
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/** 加载页面, 带上公共参数; 记下原地址以便重新加载 */
	public void loadWebUrl(String url) {
		mLoadUrl = url;
		loadUrl(WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), url));
	}

	public String getLoadUrl() {
		return mLoadUrl;
	}

	/** 把当前用户告诉页面 */
	public void sendUserToken() {
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		String uid = userInfo == null || userInfo.uid == null ? "" : userInfo.uid;
		loadUrl("javascript:if(window.setUserToken){setUserToken('" + uid + "')}");
	}

	/** 页面通过 waqubridge.onGetShareData 交回它的分享信息 */
	public String getShareBridgeData() {
		return "javascript:if(window.waqubridge&&window.shareData){waqubridge.onGetShareData(document.title,"
				+ "shareData.shareUrl,shareData.shareIcon,shareData.shareTitle,shareData.shareDesc,shareData.shareCallback)}";
	}

	/** 通知页面执行它的回调, 如 "refresh" */
	public void nativeCallBackJs(String action) {
		loadUrl("javascript:if(window.nativeCallBack){nativeCallBack('" + action + "')}");
	}

	/** 非 http 的链接交给系统打开 */
	public void notifyOtherSchema(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(e);
		}
	}
}
