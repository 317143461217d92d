package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 播放页顶部卡片的数据 (列表、搜索、收藏...)
 */
public abstract class AbstractPlayCardContent extends DataContent {
}
