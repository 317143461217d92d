/*
 * Reuses the whole fans page and swaps only the refer ("follow"), the title and the endpoint, so
 * paging and the adapter's card choice come from LiveUserFansActivity.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 关注列表: uid 关注的人
 */
public class LiveUserAttendActivity extends LiveUserFansActivity {

    /**
     * Uses the same "uid" extra as the parent, because the parent's onCreate reads it.
     */
    public static void invoke(Context context, String uid, String sourceRefer) {
        Intent in = new Intent(context, LiveUserAttendActivity.class);
        in.putExtra("uid", uid);
        in.putExtra("source_refer", sourceRefer);
        context.startActivity(in);
    }

    @Override
    public String getRefer() {
        return "follow";
    }

    @Override
    protected String getTitleText() {
        return "关注";
    }

    @Override
    protected String getUrl() {
        return WaquAPI.getInstance().USER_FOCUS;
    }
}
