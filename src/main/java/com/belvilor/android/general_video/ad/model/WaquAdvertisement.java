/*
 * Ad record filled by Gson from its @Expose fields, which also serves as an IBaseAd for ad views.
 * The getters expose the title, description and image, reuse the image as the icon and return no
 * logo or flag URL. Showing the ad logs an adshow event. A click hands a download ad to
 * DownloadApkManager and opens any other ad's url in CommonWebviewActivity.
 */
package com.belvilor.android.general_video.ad.model;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.ad.manager.DownloadApkManager;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WaquAdvertisement implements Serializable, IBaseAd {

    /**
     * Only TYPE_ACTION_DOWNLOAD is tested in this class; any other action value, 2 included, takes
     * the web-page branch of handelerClick.
     */
    public static final int TYPE_ACTION_DOWNLOAD = 1;//下载
    public static final int TYPE_ACTION_WAP = 2;//打开网页
    public static final String TYPE_SOURCE_SOUGOU = "sogou";//广告来源搜狗
    public static final String TYPE_SOURCE_WAQU = "waqu";//广告来源瓦趣

    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String adid;
    @Expose
    public String packageName;
    @Expose
    public String versionCode;
    @Expose
    public String appName;
    @Expose
    public String title;
    @Expose
    public String desc;
    @Expose
    public String imageUrl;
    @Expose
    public String videoUrl;
    /**
     * Also the page address for web ads, and the key DownloadApkManager uses to match download
     * callbacks.
     */
    @Expose
    public String url;//下载地址
    @Expose
    public int action;//动作
    @Expose
    public boolean isDownloadTip;

    @Expose
    public String source;//广告源

    @Expose
    public List<String> descList;//描述列表


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getIconUrl() {
        return imageUrl;
    }

    /** 瓦趣自己的广告没有广告源 logo */
    @Override
    public String getAdLogoUrl() {
        return null;
    }

    @Override
    public String getAdFlagUrl() {
        return null;
    }

    @Override
    public boolean isDownloadApp() {
        return action == TYPE_ACTION_DOWNLOAD;
    }

    @Override
    public void handelerShow(View view) {
        Analytics.getInstance().event("adshow", "adid:" + adid, "source:" + source);
    }

    /** 下载类广告下载 (或打开已装的) 应用, 其余打开落地页 */
    @Override
    public void handelerClick(View view) {
        if (isDownloadApp()) {
            DownloadApkManager.getInstance().startApkDownLoad(this);
        } else {
            // A fresh Message carries only the title and url to the web page.
            Message page = new Message();
            page.title = title;
            page.url = url;
            CommonWebviewActivity.invoke(view.getContext(), page);
        }
    }
}
