package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 我的钱包
 */
public class WalletContent extends DataContent {
}
