package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 首页轮询的计数
 */
public class LooperCntContent extends DataContent {
}
