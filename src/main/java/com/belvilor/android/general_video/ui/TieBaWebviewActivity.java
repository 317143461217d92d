/*
 * Opens the shared web page with a Message in the intent and reports under its own refer,
 * "tieba_share"; everything else is inherited from CommonWebviewActivity.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.model.Message;

/**
 * 贴吧分享页: 同通用网页, 按自己的统计名记录.
 */
public class TieBaWebviewActivity extends CommonWebviewActivity {

	public static void invoke(Context context, Message message) {
		Intent intent = new Intent(context, TieBaWebviewActivity.class);
		intent.putExtra("extra_message", message);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "tieba_share";
	}
}
