/*
 * Single shared entry point to the QQ SDK for sharing to QQ and QZone. getInstance lazily builds
 * one agent, whose SDK client is created from the app id string resource and the application
 * context. Each share method fills a parameter Bundle and starts the SDK share. A BaseUiListener
 * subclass then broadcasts "action_share_success" or "action_share_fail" locally, closing a
 * BlutoothShareActivity host where the callback does so. onActivityResult hands activity results
 * to the SDK and broadcasts a failure for share results that are not OK.
 */
package com.belvilor.android.general_video.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;

import java.util.ArrayList;

public class TencentAgent {

	private static TencentAgent instance;
	private Tencent mTencent;
	private static final String scope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	/**
	 * Synchronized so that concurrent first calls still build a single agent.
	 */
	public static synchronized TencentAgent getInstance() {
		if (instance == null) {
			instance = new TencentAgent();
		}
		return instance;
	}

    private TencentAgent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Application.getInstance().getString(R.string.tencent_hl_appid), Application.getInstance());
        }
    }

	/**
	 * Returns the remaining seconds of the token expiry stored by BaseUiListener. With expiry
	 * stored at T + 7,200,000 ms and a call at T + 200,000 ms, it gives 7000. It goes negative
	 * once the expiry has passed, and with nothing stored the default 0 makes it minus the current
	 * time in seconds.
	 */
	public long getExpiresIn() {
		long expiresTime = PrefsUtil.getCommonLongPrefs("tencent_expires_in", 0);
		return (expiresTime - System.currentTimeMillis()) / 1000;
	}

	public void sendMsgToQQ(Activity activity, String title, String summary, String imgUrl, String url) {
        Bundle params;
        // The capacity only sizes the Bundle; it is one larger when an image key will be added.
        if (!TextUtils.isEmpty(imgUrl)) {
            params = new Bundle(5);
        } else {
            params = new Bundle(4);
        }
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", summary);
        params.putString("appName", activity.getString(R.string.app_name));
        // imageUrl is left out entirely when no image is given.
        if (!TextUtils.isEmpty(imgUrl)) {
            params.putString("imageUrl", imgUrl);
        }
        mTencent.shareToQQ(activity, params, new BaseUiListener() {
            @Override
            public void onComplete(Object response) {
                // Success only broadcasts; unlike the failure paths and the QZone share, the
                // activity is not closed here.
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_success"));
            }

            @Override
            public void onError(UiError e) {
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
                closeActivity(activity);
                super.onError(e);
            }

            @Override
            public void onCancel() {
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
                closeActivity(activity);
                super.onCancel();
            }
        });
	}

	public void sendMsgToQZone(Activity activity, String title, String summary, String imgUrl, String url) {
        Bundle bundle = new Bundle(5);
        bundle.putString("title", title);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", summary);
        bundle.putInt("req_type", 1);


        // QZone takes images as a list; a single entry is added even when imgUrl is null or empty.
        ArrayList<String> arrImage = new ArrayList<String>(1);
        arrImage.add(imgUrl);
        bundle.putStringArrayList("imageUrl", arrImage);
        mTencent.shareToQzone(activity, bundle, new BaseUiListener() {
            @Override
            public void onComplete(Object response) {
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_success"));
                closeActivity(activity);
            }

            @Override
            public void onError(UiError e) {
                // The failure paths here close the page before broadcasting, which is the reverse
                // of the QQ share's order.
                closeActivity(activity);
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
                super.onError(e);
            }

            @Override
            public void onCancel() {
                closeActivity(activity);
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
                super.onCancel();
            }
        });
	}

    /**
     * Closes the page only for a BlutoothShareActivity that is not already finishing; null or
     * other activities are left alone.
     */
    private void closeActivity(Activity activity) {
        if (activity != null && !activity.isFinishing() && activity instanceof BlutoothShareActivity) {
            ((BlutoothShareActivity)activity).closePage(true);
        }
    }

	/**
	 * The result goes to the SDK's generic result handler first, then is matched against the
	 * request codes below.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
            // login/app-bar request answered with an auth result
            if (requestCode == 10100 && resultCode == 11101) {
                Tencent.handleResultData(data, new BaseUiListener());
            }

            // QQ or QZone share request; -1 is a successful result
            if (requestCode == 10103 || requestCode == 10104) {
                if (resultCode == -1) {
                    Tencent.handleResultData(data, new BaseUiListener());
                } else {
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
                }
            }
        }
    }
}
