/*
 * Offers a video for sharing through a dialog of social targets and sends the chosen one to the
 * WeChat, QQ/Qzone or Sina Weibo agent. share builds the dialog from getApps, which lists only
 * targets whose app id or key is configured. The tapped entry's label is mapped back to a
 * SHARE_TYPE constant and handed to shareVideoBy. shareVideoBy stops with a toast when the network
 * is down; otherwise it sends the title, description, image and share link, then logs an analytics
 * event with wid, tid, refer and target type.
 */
package com.belvilor.android.general_video.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.share.sina.SinaAgent;
import com.belvilor.android.general_video.share.tencent.TencentAgent;
import com.belvilor.android.general_video.ui.adapters.AppsAdapter;
import com.belvilor.android.general_video.wxapi.WXAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Sharer {

    /**
     * Values 0 to 4 are the only types share can pick; RENREN and TENCENT_WEIBO reach cases that
     * do nothing, and BLUTOOTH has no case.
     */
    public static final int SHARE_TYPE_WX = 0;
    public static final int SHARE_TYPE_WX_FRIEND = 1;
    public static final int SHARE_TYPE_QQ = 2;
    public static final int SHARE_TYPE_SINA_WEIBO = 3;
    public static final int SHARE_TYPE_QZONE = 4;
    public static final int SHARE_TYPE_RENREN = 5;
    public static final int SHARE_TYPE_TENCENT_WEIBO = 6;
    public static final int SHARE_TYPE_BLUTOOTH = 7;

    /**
     * The image link for QQ and Qzone is this prefix followed directly by the wid.
     */
    private static final String shareVideoImgUrl = "http://picstat.video.example/is/img/";
    /**
     * The first %s is the wid and the second the share type: wid "abc" with type 1 gives
     * ...&wid=abc&from=app_video_1. CLIENT_TAG is read when the class loads.
     */
    private static String shareVideoUrl = "http://www.video.example/vshare/index.php?appname=" + Config.CLIENT_TAG + "&wid=%s&from=app_video_%s";

    private static void shareVideoBy(int type, Activity context,
            Video video, String refer, String tid) {
        // Returning here also skips the analytics event, so only attempts made while connected are
        // counted.
        if (!NetworkUtil.isConnected(context)) {
            CommonUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        switch (type) {
        case SHARE_TYPE_WX:
            // The thumbnail is read from the local image cache file named by the disk-cache hash
            // of the video's image URL plus ".0"; BitmapFactory.decodeFile returns null when that
            // file is missing or can't be decoded.
            File img = new File(FileHelper.getImagesDir() , ImageCache.hashKeyForDisk(ImageUtil.getImgUrl(video)) +".0");
            Bitmap bmp = BitmapFactory.decodeFile(img.getPath());
            // SHARE_TYPE_WX passes false and SHARE_TYPE_WX_FRIEND passes true as the last
            // argument; besides the type inside the link, that is the only difference between the
            // two calls.
            WXAgent.sendMsgToWx(Html.fromHtml(video.title).toString(), bmp, context.getString(R.string.weixi_app_about), String.format(shareVideoUrl, video.wid,
                    type), false);
            break;

        case SHARE_TYPE_WX_FRIEND:
            File file = new File(FileHelper.getImagesDir() , ImageCache.hashKeyForDisk(ImageUtil.getImgUrl(video)) +".0");
            Bitmap shareBmp = BitmapFactory.decodeFile(file.getPath());
            WXAgent.sendMsgToWx(Html.fromHtml(video.title).toString(), shareBmp, context.getString(R.string.weixi_app_about), String.format(shareVideoUrl, video.wid,
                    type), true);
            break;

        case SHARE_TYPE_QQ:
            TencentAgent.getInstance().sendMsgToQQ(context, Html.fromHtml(video.title).toString(), context.getString(R.string.weixi_app_about),
                        shareVideoImgUrl + video.wid, String.format(shareVideoUrl, video.wid, type));
            break;

        case SHARE_TYPE_SINA_WEIBO:
            // The title and link are joined with no separator into a single text.
            SinaAgent.getInstance().sendMsgToSinaWeibo(context, Html.fromHtml(video.title) + String.format(shareVideoUrl, video.wid, type));
            break;

        case SHARE_TYPE_QZONE:
            TencentAgent.getInstance().sendMsgToQZone(context, Html.fromHtml(video.title).toString(), context.getString(R.string.weixi_app_about),
                        shareVideoImgUrl + video.wid, String.format(shareVideoUrl, video.wid, type));
            break;
        case SHARE_TYPE_RENREN:
            break;

        case SHARE_TYPE_TENCENT_WEIBO:
            break;
        }

        // Logged for every connected call, including RENREN, TENCENT_WEIBO and an unmatched type
        // of -1.
        Analytics.getInstance().event("sv", "wid:" + video.wid, "tid:" + tid, "refer:"
                +  refer, "target:" + type);

    }

    public static void share(final Activity activity, final Video video, final String refer, final String tid) {
        final List<AppInfo> list = getApps(activity);
		final AppsAdapter adapter = new AppsAdapter(activity);
		adapter.setList(list);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    // Stays -1 when the label matches none below; shareVideoBy then shares nothing but
			    // still logs the event.
			    int type = -1;
                // Labels are compared as exact strings, so they must match the ones added in
                // getApps character for character.
                String label = adapter.getList().get(which).label;
                if (label.equals("分享给微信好友")) {
                    type = SHARE_TYPE_WX;
                } else if (label.equals("分享到微信朋友圈")) {
                    type = SHARE_TYPE_WX_FRIEND;
                } else if (label.equals("分享到QQ")) {
                    type = SHARE_TYPE_QQ;
                } else if (label.equals("分享到微博")) {
                    type = SHARE_TYPE_SINA_WEIBO;
                } else if (label.equals("分享到QQ空间")) {
                    type = SHARE_TYPE_QZONE;
                }
                shareVideoBy(type, activity, video, refer, tid);
            }
		});
		builder.show();
	}

    /**
     * Entries are added in order: the two WeChat entries, then the Weibo entry, then the QQ and
     * Qzone entries. Each group is added only when StringUtil.isNull rejects its configured string
     * resource; with none configured, the list and so the dialog are empty.
     */
    public static List<AppInfo> getApps(Context activity) {
        List<AppInfo> list = new ArrayList<AppInfo>(6);
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.weixin_appid))) {
            list.add(new AppInfo(activity.getResources().getDrawable(R.drawable.ic_sns_wechat), "分享给微信好友"));
            list.add(new AppInfo(activity.getResources().getDrawable(R.drawable.ic_sns_friend), "分享到微信朋友圈"));
        }
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.sina_wb_appkey))) {
            list.add(new AppInfo(activity.getResources().getDrawable(R.drawable.ic_sns_weibo), "分享到微博"));
        }
        if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
            list.add(new AppInfo(activity.getResources().getDrawable(R.drawable.ic_sns_qq), "分享到QQ"));
            list.add(new AppInfo(activity.getResources().getDrawable(R.drawable.ic_sns_qzone), "分享到QQ空间"));
        }

        return list;
    }

}
