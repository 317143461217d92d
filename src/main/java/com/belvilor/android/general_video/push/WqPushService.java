package com.belvilor.android.general_video.push;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务: declared by the app and handed to PushManager.initialize.
 */
public class WqPushService extends PushService {
}
