/*
 * Fetches the service configuration for a logged-in user and copies its fields into shared
 * preferences, where other code reads them. start records today's date stamp and sends the request
 * only when the session returns a user. generalUrl builds the GET url with a first-launch flag,
 * and onSuccess writes the reply into preferences. Most values are overwritten on every success,
 * while one block, keyed on the stored sync day, runs once per day for the user profile and clears
 * several profile keys. Errors and auth failures are ignored.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.ServiceConfigContent;

/**
 * Description:获取服务配置
 *
 */
public class ServiceConfigTask extends GsonRequestWrapper<ServiceConfigContent> {

    /**
     * Date stamp taken when the request starts and compared in onSuccess with the last stored sync
     * day. Because it is taken at start, a reply that arrives after midnight still counts for the
     * day the request was made.
     */
    private String mCurrentDay;

    @Override
    public void start(Class<ServiceConfigContent> clazz) {
        // Set before the user check, so it is refreshed even when no request is sent.
        mCurrentDay = DateUtil.getYearConcatDay();
        // No request is sent when there is no user or the session throws. The exception is
        // swallowed, so start never fails for the caller.
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if (userInfo != null) {
                super.start(clazz);
            }
        } catch (IllegalUserException e) {

        }
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // isfirst is "true" only while the stored launch count is 1. A missing pref defaults to 1,
        // so an install with no recorded count also reports true, and a count of 2 gives "false".
        pb.append("isfirst", String.valueOf(PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1) == 1));
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                WaquAPI.getInstance().SERVICE_CONFIG);
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
    }

    @Override
    protected void onSuccess(ServiceConfigContent response) {
        if (response != null) {
            UserInfo userInfo = null;
            try {
                // If this throws, userInfo stays null, and the profile prefs below are read and
                // written with a null user.
                userInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            // The counters are written only when the cnts block is present, so a reply without it
            // keeps the previous counts.
            if (response.cnts != null) {
                PrefsUtil.saveCommonIntPrefs("topic_count", response.cnts.likeTopicCnt);
                PrefsUtil.saveCommonIntPrefs("playlist_count", response.cnts.likedQudanCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_video_count", response.cnts.updateFlowCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", response.cnts.trendsCnt);
                PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count", response.cnts.trendsMsgCnt);
                PrefsUtil.saveCommonStringPrefs("flag_update_dynamic_msg_pic", response.cnts.picAddress);
            }
            PrefsUtil.saveCommonIntPrefs("play_layer_number", response.play_layer_number);
            PrefsUtil.saveCommonIntPrefs("comment_opinion_count", response.comment_opinion_count);

            PrefsUtil.saveCommonBooleanPrefs("sp_show_live_tab", response.show_live_tab);
            PrefsUtil.saveCommonBooleanPrefs("sp_show_pre_video", response.show_pre_video);
            PrefsUtil.saveCommonIntPrefs("sp_show_continue_pre_video", response.pre_video_live_ad_continuous_enabled);
            PrefsUtil.saveCommonBooleanPrefs("flag_show_talent_income", response.talent_income);
            PrefsUtil.saveCommonBooleanPrefs("flag_show_sign_center", response.signed_center_open);

            //base url
            PrefsUtil.saveCommonStringPrefs("flag_base_share_url", response.share_url);

            //关注的直播间收到弹幕时，不关注的，通知手数间隔
            PrefsUtil.saveCommonIntPrefs("no_focus_show_hand_second_interval", response.no_focus_show_hand_second_interval);

            //登陆落地页
            String launchPage = PrefsUtil.getCommonStringPrefs("launch_land_new_page", "-1");
            // The landing page is saved only while nothing is stored yet (the "-1" default) and
            // the server sends a non-empty page. The first page received therefore stays in place
            // across later syncs.
            if ("-1".equals(launchPage) && StringUtil.isNotNull(response.fallPage)) {
                PrefsUtil.saveCommonStringPrefs("launch_land_new_page", response.fallPage);
            }

            String synchTime = PrefsUtil.getProfileStringPrefs(userInfo, "sp_s_c_s_t", "");
            // Daily gate: an empty stored day (never synced) or a different day runs the block and
            // stores the new day. A second success on the same day skips it.
            if (!synchTime.equals(mCurrentDay)) {
                PrefsUtil.saveProfileStringPrefs(userInfo, "sp_s_c_s_t", mCurrentDay);
                PrefsUtil.saveCommonIntPrefs("sp_p_h_o_d", response.pull_hour);
                if (response.rootTopics != null) {
                    // Each id gets a trailing comma, so the ids "a" and "b" become "a,b,", and an
                    // empty list stores an empty string.
                    StringBuilder rootTopics = new StringBuilder("");
                    for (String topicId : response.rootTopics) {
                        rootTopics.append(topicId).append(",");
                    }
                    //保存
                    PrefsUtil.saveCommonStringPrefs("app_root_topic_ids", rootTopics.toString());
                }

                // These profile keys are cleared once per day, after the new day has been stored.
                PrefsUtil.deleteProfileKey(userInfo, "sp_p_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_z_v_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_k_v_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_r_t_c");
                PrefsUtil.deleteProfileKey(userInfo, "sp_ad_switch");
            }
            PrefsUtil.saveCommonBooleanPrefs("show_top_comment", response.with_top_comment);
            PrefsUtil.saveCommonLongPrefs("wacoin_send_pause", response.wacoin_send_pause);
            PrefsUtil.saveCommonStringPrefs("local_play_first", response.local_play_first);

            PrefsUtil.saveCommonStringPrefs("tab_me_reward_url", response.reward_url);
            PrefsUtil.saveCommonStringPrefs("tab_me_reward_title", response.reward_title);

            //直播间开启聊天室
            PrefsUtil.saveCommonBooleanPrefs("live_guest_chat_on", response.live_guest_chat_on);
            PrefsUtil.saveCommonLongPrefs("sp_play_probesize", response.play_probesize);
            // Always "high", whatever the reply contains.
            PrefsUtil.saveCommonStringPrefs("sp_wifi_play_resolution", "high");
            //小视频录制的最大值
            PrefsUtil.saveCommonIntPrefs("sp_record_max", response.record_max);
            //小视频录制的最小值
            PrefsUtil.saveCommonIntPrefs("sp_record_min", response.record_min);
            PrefsUtil.saveCommonBooleanPrefs("sp_record_hardware", response.record_hardware_encode);
            PrefsUtil.saveCommonBooleanPrefs("sp_verify_open", response.downloadble);
            PrefsUtil.saveCommonBooleanPrefs("sp_show_snap_tip", response.show_create_snap_tip);
            PrefsUtil.saveCommonBooleanPrefs("sp_guest_pay_enable", response.guest_pay_enable);
            PrefsUtil.saveCommonBooleanPrefs("sp_send_im_need_focus", response.send_im_need_each_focus);
        }
    }

    @Override
    protected void onAuthFailure(int errorCode) {
    }
}
