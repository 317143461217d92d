package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 带广告的接口数据的基类
 */
public class AdDataContent extends DataContent {
}
