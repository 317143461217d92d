package com.belvilor.android.general_video.ad;

import android.view.View;

/**
 * 一条原生广告, 不论来自哪个广告源: 卡片、暂停和片头广告只通过它取展示内容并上报展示与点击。
 */
public interface IBaseAd {

    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    /** 广告源的 logo, 叠在图片角上 */
    String getAdLogoUrl();

    /** "广告"角标 */
    String getAdFlagUrl();

    /** 点击后下载应用 (而不是打开网页) */
    boolean isDownloadApp();

    /** 广告已在 view 中展示 */
    void handelerShow(View view);

    /** 用户点击了展示广告的 view */
    void handelerClick(View view);
}
