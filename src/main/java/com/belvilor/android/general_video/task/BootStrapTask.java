/*
 * Fetches general bootstrap actions for the current user and stores them per profile in
 * preferences. sync builds a one-off Gson request whose post params echo back the conf value saved
 * from the previous response. Its success handler routes each action by type to one of four save
 * methods, then notifies the caller's handler and saves the new conf_op. Each save method merges
 * the new action with the one already stored under its own key, so counts and titles accumulate
 * across syncs.
 */
package com.belvilor.android.general_video.task;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.BootStrapContent;

import java.util.ArrayList;

public class BootStrapTask {

    public void sync(final Handler handler) {
        final UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Without a current user there is no profile to key the preferences by, so no request is
        // sent.
        if (null == userInfo) {
            return;
        }
        SimpleGsonRequestWrapper<BootStrapContent> gsonRequestWrapper = new SimpleGsonRequestWrapper<BootStrapContent>(){

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().BOOTSTRAP_GENERAL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                PostParams.generalPubParams(arrayMap);
                // This is "0" before any successful sync, and afterwards the conf_op saved in
                // onSuccess.
                String flagStr = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general", "0");
                arrayMap.put("conf", flagStr);

                arrayMap.put("isSyncZhuanji2Qudan", "true");

                return arrayMap;
            }

            @Override
            protected void onSuccess(BootStrapContent bootStrapContent) {
                if (null != bootStrapContent && !CommonUtil.isEmpty(bootStrapContent.actions)) {
                    // Action types other than 1 to 4 are ignored.
                    for (BootStrapContent.Action action : bootStrapContent.actions) {
                        if (1 == action.type) {
                            savePl2AlbumData(userInfo, action);
                        } else if (2 == action.type) {
                            saveAlbum2PlData(userInfo, action);
                        } else if (3 == action.type) {//播单离线
                            saveOfflinePl(userInfo, action);
                        } else if (4 == action.type) {//专辑离线
                            saveOfflineAlbum(userInfo, action);
                        }
                    }
                }

                // The handler is notified even when the response is null or has no actions.
                if (null != handler) {
                    handler.sendEmptyMessage(1021);
                }
                // conf_op is saved only for a non-null response, so a null body keeps the previous
                // conf for the next request.
                if (null != bootStrapContent) {
                    PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general", bootStrapContent.conf_op);
                }
            }
        };
        gsonRequestWrapper.start(1, BootStrapContent.class);
    }

    /**
     * Merges into the stored type 1 action: counts are added, and the stored titles are appended
     * after the new ones. For example, stored {count 2, titles [a]} plus new {count 3, titles [b]}
     * is saved as {count 5, titles [b, a]}. The incoming action object is modified in place before
     * it is serialized.
     */
    private void savePl2AlbumData(UserInfo userInfo, BootStrapContent.Action action) {
        //有则添加
        String lastPl2AlbumJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_pl", "");
        if (StringUtil.isNotNull(lastPl2AlbumJson)) {
            BootStrapContent.Action lastActionData = JsonUtil.fromJson(lastPl2AlbumJson, BootStrapContent.Action.class);
            //累加上一次的数目
            action.count += lastActionData.count;
            // A new action without titles gets an empty list, so the previous titles can still be
            // carried over.
            if (null == action.titles) {
                action.titles = new ArrayList<String>();
            }
            if (null != lastActionData.titles) {
                action.titles.addAll(lastActionData.titles);
            }
        }

        String allActionJson = JsonUtil.toJson(action);
        //存入sp
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_pl", allActionJson);
    }

    /**
     * Applies the same merge as savePl2AlbumData to type 2 actions, kept under
     * flag_bootstrap_general_album.
     */
    private void saveAlbum2PlData(UserInfo userInfo, BootStrapContent.Action action){
        //有则添加
        String lastAlbum2PlJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_album", "");
        if (StringUtil.isNotNull(lastAlbum2PlJson)) {
            BootStrapContent.Action lastActionData = JsonUtil.fromJson(lastAlbum2PlJson, BootStrapContent.Action.class);
            //累加上一次的数目
            action.count += lastActionData.count;
            if (null == action.titles) {
                action.titles = new ArrayList<String>();
            }
            if (null != lastActionData.titles) {
                action.titles.addAll(lastActionData.titles);
            }
        }

        String allActionJson = JsonUtil.toJson(action);
        //存入sp
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_album", allActionJson);
    }

    //播单离线
    private void saveOfflinePl(UserInfo userInfo, BootStrapContent.Action action) {
        //有则添加
        String lastTipJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_pl", "");
        // Type 3 actions use the same accumulate-and-save merge, kept under
        // flag_bootstrap_general_offline_pl.
        if (StringUtil.isNotNull(lastTipJson)) {
            BootStrapContent.Action lastActionData = JsonUtil.fromJson(lastTipJson, BootStrapContent.Action.class);
            //累加上一次的数目
            action.count += lastActionData.count;
            if (null == action.titles) {
                action.titles = new ArrayList<String>();
            }
            if (null != lastActionData.titles) {
                action.titles.addAll(lastActionData.titles);
            }
        }

        String allTipsJson = JsonUtil.toJson(action);
        //存入sp
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_pl", allTipsJson);
    }



    //专辑离线
    private void saveOfflineAlbum(UserInfo userInfo, BootStrapContent.Action action) {
        //有则添加
        String lastTipJson = PrefsUtil.getProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_album", "");
        // Type 4 counterpart of the merge, kept under flag_bootstrap_general_offline_album.
        if (StringUtil.isNotNull(lastTipJson)) {
            BootStrapContent.Action lastActionData = JsonUtil.fromJson(lastTipJson, BootStrapContent.Action.class);
            //累加上一次的数目
            action.count += lastActionData.count;
            if (null == action.titles) {
                action.titles = new ArrayList<String>();
            }
            if (null != lastActionData.titles) {
                action.titles.addAll(lastActionData.titles);
            }
        }

        String allTipsJson = JsonUtil.toJson(action);
        //存入sp
        PrefsUtil.saveProfileStringPrefs(userInfo, "flag_bootstrap_general_offline_album", allTipsJson);
    }

}
