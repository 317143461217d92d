/*
 * Fetches guest user info with a GET and acts only when the reply parses into content that carries
 * a guest. In that case it caches the raw JSON in preferences and hands the guest to
 * GuestInfoManager. A failure at any step leaves the cached value as it was.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.GuestUserContent;
import com.belvilor.android.general_video.utils.GuestInfoManager;

public class SyncGuestInfoTask extends StringRequestWrapper {
    @Override
    protected void onSuccess(String result) {
        if (!StringUtil.isNull(result)) {
            try {
                // Any exception from parsing or from the manager update is caught and logged, so a
                // malformed reply is dropped without effect.
                GuestUserContent content = JsonUtil.fromJson(result, GuestUserContent.class);
                if (content != null && content.guest != null) {
                    // The whole raw reply is cached, not just the guest part.
                    PrefsUtil.saveCommonStringPrefs("flag_guest_user_info", result);
                    GuestInfoManager.getInstance().updateGuestInfo(content.guest);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {

    }

    @Override
    protected void onAuthFailure(int errorCode) {

    }

    @Override
    protected String generalUrl() {
        // No parameters are appended here, so the url carries only what ParamBuilder and
        // parseGetUrl supply themselves.
        ParamBuilder pb = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GUEST_USER_INFO);
    }
}
