/*
 * Requests the remote ad configuration and caches the raw body in the ad_controller_response
 * preference. It then decides whether AppAdUtil adopts the new config, keeps its current one, or
 * falls back to the local one. All three callbacks end in setLoadAdConfig, which reads the cached
 * body back. A failed request stores an empty string, so it is handled exactly like an empty
 * reply.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.BaseAdConfigContent;
import com.belvilor.android.general_video.utils.AppAdUtil;

public class LoadAdConfigTask extends StringRequestWrapper {

    /**
     * When true, the fetched or local config replaces the current one even if AppAdUtil already
     * holds a usable config.
     */
    private boolean mustChangeConfig;

    public LoadAdConfigTask(boolean mustChangeConfig) {
        this.mustChangeConfig = mustChangeConfig;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().BAI_DU_AD_CONFIG);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // Writing an empty string on failure also discards any body kept from an earlier run.
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
        setLoadAdConfig();
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
        setLoadAdConfig();
    }

    @Override
    protected void onSuccess(String response) {
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", StringUtil.isNull(response) ? "" : response);
        setLoadAdConfig();
    }

    private void setLoadAdConfig() {
        String response = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
        if (StringUtil.isNull(response)) {
            // With an empty body, the local config is loaded only when forced, or when no config
            // with an adConfig is present yet.
            if (mustChangeConfig || AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null) {
                AppAdUtil.getInstance().initLocalConfig();
            }
        } else {
            BaseAdConfigContent adConfigContent = JsonUtil.fromJson(response, BaseAdConfigContent.class);

            if (adConfigContent != null && adConfigContent.adConfig != null) {
                BaseAdConfigContent currAdConfigContent = AppAdUtil.getInstance().getAdConfigContent();
                // A parsed config is applied when forced, or when the current one lacks adConfig
                // or its dataFlow. loadFlowAdData runs right after, so flow ads follow the config
                // just set.
                if (mustChangeConfig || currAdConfigContent == null || currAdConfigContent.adConfig == null || currAdConfigContent.adConfig.dataFlow == null) {
                    AppAdUtil.getInstance().setAdConfigContent(adConfigContent);
                    AppAdUtil.getInstance().loadFlowAdData();
                }
            } else {
                // A body that does not parse into an object with adConfig takes the same local
                // fallback as an empty body.
                if (mustChangeConfig || AppAdUtil.getInstance().getAdConfigContent() == null || AppAdUtil.getInstance().getAdConfigContent().adConfig == null) {
                    AppAdUtil.getInstance().initLocalConfig();
                }
            }
        }
    }
}
