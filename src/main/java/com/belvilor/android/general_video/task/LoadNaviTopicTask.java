/*
 * Loads the home-page navigation tabs and always hands the listener a list, even when the request
 * fails. Success, error and auth failure all go through sendTopicData. That method takes the
 * server tabs when there are any and puts two fixed topics in front of them.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.SnapNaviTopicContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取首页标签话题数据
 */
public class LoadNaviTopicTask {

    /**
     * Receives the full tab list, including the two fixed topics. It is called once per start()
     * when a listener was given.
     */
    public interface OnNaviTopicLoadListener {
        void onNaviTopicLoadSuccess(List<Topic> topicList);
    }

    public void start(final OnNaviTopicLoadListener loadListener) {
        new GsonRequestWrapper<SnapNaviTopicContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // Sends "true" only when the launch-count preference equals 1. A missing
                // preference defaults to 1 and also gives "true".
                pb.append("isfirst", "" + (PrefsUtil.getCommonIntPrefs(
                        "flag_app_launch_count", 1) == 1));
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().MAIN_NAVI_TOPIC_URL);
            }

            @Override
            protected void onAuthFailure(int code) {
                sendTopicData(null, loadListener);
            }

            @Override
            protected void onError(int code, VolleyError err) {
                sendTopicData(null, loadListener);
            }

            @Override
            protected void onSuccess(SnapNaviTopicContent data) {
                sendTopicData(data, loadListener);
            }

        }.start(SnapNaviTopicContent.class);
    }

    private void sendTopicData(SnapNaviTopicContent data, OnNaviTopicLoadListener loadListener) {
        List<Topic> naviTopic = new ArrayList<Topic>();
        if (data != null && !CommonUtil.isEmpty(data.topicTabs)) {
            // This is the server's own list object, so the inserts below also change
            // data.topicTabs.
            naviTopic = data.topicTabs;
        }
        // Both topics are inserted at index 0, so the follow topic ends up first and the recommend
        // topic second. With no server tabs, the list holds just these two.
        naviTopic.add(0, SnapNaviTopicContent.getRecommTopic());
        naviTopic.add(0, SnapNaviTopicContent.getFollowTopic());
        if (loadListener != null) {
            loadListener.onNaviTopicLoadSuccess(naviTopic);
        }
    }
}
