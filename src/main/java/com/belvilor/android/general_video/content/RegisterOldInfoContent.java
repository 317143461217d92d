package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 主播申请时已填写的资料
 */
public class RegisterOldInfoContent extends DataContent {
}
