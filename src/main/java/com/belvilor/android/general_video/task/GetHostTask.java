/*
 * Fetches a JSON table of service base URLs, stores each known entry in common preferences, then
 * calls WaquAPI.reset() so later requests use the new URLs. The constructor fills and shuffles a
 * list of six candidate host-table URLs. start() sends one request for the entry at mCurIndex.
 * Each failure callback advances that shared index and calls start() again, so hosts are tried in
 * the shuffled order until one answers or the list runs out. Each instance keeps its own index, so
 * a new instance starts again from its own first entry.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class GetHostTask {

    private int mCurIndex = 0;
    private ArrayList<String> mHostList = new ArrayList<String>();

    public GetHostTask() {
        mHostList.add("https://203.0.113.10/hosts.json");
        mHostList.add("https://203.0.113.11/hosts.json");
        mHostList.add("https://203.0.113.12/hosts.json");
        mHostList.add("https://203.0.113.13/hosts.json");
        mHostList.add("https://203.0.113.14/hosts.json");
        mHostList.add("https://www.hosts.example/hosts.json");
        // The order fixed here holds for every retry made by this instance.
        Collections.shuffle(mHostList);
    }

    public void start() {
        new JSONObjectRequestWrapper() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                String urlStr = "";
                // When LOG_CLOSED is set, the current host-list entry is always used. Otherwise
                // the preference app_common_host, which defaults to "offline", decides between
                // BASE_OFFLINE_URL plus hosts.json and the host-list entry.
                if (Config.LOG_CLOSED) {
                    System.out.println("-----> get host url :" + mHostList.get(mCurIndex));
                    urlStr = WaquAPI.getInstance().parseGetUrl(
                            pb.getParamList(), mHostList.get(mCurIndex));
                } else {
                    // While that preference reads "offline", every retry builds the same offline
                    // URL but still advances mCurIndex, so at most six attempts are made.
                    urlStr = WaquAPI.getInstance().parseGetUrl(
                            pb.getParamList(), "offline".equals(PrefsUtil.getCommonStringPrefs(
                                    "app_common_host", "offline")) ?
                                    WaquAPI.getInstance().BASE_OFFLINE_URL + "hosts.json" : mHostList.get(mCurIndex));
                }
                return urlStr;
            }

            @Override
            protected Request.Priority setPriority() {
                // IMMEDIATE is Volley's highest priority, so this request is taken ahead of
                // lower-priority requests waiting in the queue.
                return Request.Priority.IMMEDIATE;
            }

            @Override
            protected void onAuthFailure(int code) {
                // With six entries, a failure at index 5 moves the index to 6; the size check then
                // fails and no further request or callback follows.
                mCurIndex++;
                if (mHostList.size() > mCurIndex) {
                    GetHostTask.this.start();
                }
            }

            @Override
            protected void onError(int code, VolleyError err) {
                // Network errors follow the same path as auth failures and move on to the next
                // host.
                mCurIndex++;
                if (mHostList.size() > mCurIndex) {
                    GetHostTask.this.start();
                }
            }

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                // Only keys present in the reply are written, and keys that are absent keep their
                // stored values. A null body changes nothing and triggers no retry.
                if (jsonObject != null) {
                    if (jsonObject.has("api")) {
                        PrefsUtil.saveCommonStringPrefs("url_waqu_api",
                                jsonObject.optString("api"));
                    }

                    if (jsonObject.has("feedback")) {
                        PrefsUtil.saveCommonStringPrefs("url_feedback_api",
                                jsonObject.optString("feedback"));
                    }

                    if (jsonObject.has("picstat")) {
                        PrefsUtil.saveCommonStringPrefs("url_picstat_api",
                                jsonObject.optString("picstat"));
                    }

                    if (jsonObject.has("stat")) {
                        PrefsUtil.saveCommonStringPrefs("url_stat_api",
                                jsonObject.optString("stat"));
                    }

                    if (jsonObject.has("appupdate")) {
                        PrefsUtil.saveCommonStringPrefs("url_app_update_api",
                                jsonObject.optString("appupdate"));
                    }

                    if (jsonObject.has("op")) {
                        PrefsUtil.saveCommonStringPrefs("url_op_api",
                                jsonObject.optString("op"));
                    }

                    if (jsonObject.has("img")) {
                        PrefsUtil.saveCommonStringPrefs("url_img_api",
                                jsonObject.optString("img"));
                    }

                    if (jsonObject.has("static")) {
                        PrefsUtil.saveCommonStringPrefs("url_static_api",
                                jsonObject.optString("static"));
                    }

                    if (jsonObject.has("m")) {
                        PrefsUtil.saveCommonStringPrefs("url_m_api",
                                jsonObject.optString("m"));
                    }

                    // Called after all writes so WaquAPI rebuilds from the freshly stored URLs. It
                    // runs even when the object held none of the keys.
                    WaquAPI.getInstance().reset();
                }
            }

        }.start();
    }
}
