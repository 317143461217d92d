package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * adConfig
 */
public class AdConfigContent extends DataContent {

    /**
     * 普通用户广告配置
     */
    @Expose
    public BaseAdConfigContent adult;

    /**
     * 未成年用户广告配置
     */
    @Expose
    public BaseAdConfigContent child;
}
