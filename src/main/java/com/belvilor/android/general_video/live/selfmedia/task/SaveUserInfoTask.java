/*
 * Saves the whole user profile with one POST. Only after the server reports success does it copy
 * the same four values into the session user, store that user through the DAO and call the
 * listener. A progress dialog appears only for an Activity context, and reply, network error and
 * auth failure all end in one handler that dismisses it. Any failure leaves the session user
 * unchanged and shows a toast, using the server's message when it has one.
 */
package com.belvilor.android.general_video.live.selfmedia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户资料: sends the whole profile (avatar, nickname, signature, gender); on success the
 * session user takes the new values and the listener gets them.
 */
public class SaveUserInfoTask {

    public void saveUserInfo(final Context context, final String picAddress, final String nickName, final String autoGraph, final String gender,
                             final String refer, final OnSaveUserListener listener) {
        // pd is non-null only for an Activity context, and dismissDialog casts context to Activity
        // only behind that null check.
        final ProgressDialog pd = (context instanceof Activity) ? MProgressDialog.dialog(context, "正在保存...") : null;
        new StringRequestWrapper() {

            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optBoolean returns false for a missing key, so a reply without "success" is
                    // handled as a failure; JSON that fails to parse goes the same way.
                    dismissDialog(obj.optBoolean("success"), obj.optString("msg"));
                } catch (JSONException e) {
                    LogUtil.e(e);
                    dismissDialog(false, "");
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                dismissDialog(false, "");
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                dismissDialog(false, "");
            }

            private void dismissDialog(boolean success, String err) {
                if (pd != null && !((Activity) context).isFinishing()) {
                    pd.dismiss();
                }
                if (success) {
                    // When there is no session user, the local copy is skipped but the listener
                    // still runs with the new values.
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null) {
                        // The local copy takes the arguments as given, so a null argument stays
                        // null here even though the request sent "" for it.
                        userInfo.picAddress = picAddress;
                        userInfo.nickName = nickName;
                        userInfo.signature = autoGraph;
                        userInfo.gender = gender;
                        // Writes the edited session object through the UserInfoDao, so the stored
                        // profile matches the one in memory.
                        DaoManager.getDao(UserInfoDao.class).saveOrUpdate(userInfo);
                    }
                    if (listener != null) {
                        listener.onSaveUserSuc(picAddress, nickName, autoGraph, gender);
                    }
                } else {
                    CommonUtil.showToast(StringUtil.isNotNull(err) ? err : "保存失败,请重试");
                }
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SAVE_USER_INFO;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<>();
                // Null fields are sent as empty strings so all four profile keys are present in
                // every request; refer goes in unchanged.
                params.put("picAddress", picAddress == null ? "" : picAddress);
                params.put("nickName", nickName == null ? "" : nickName);
                params.put("signature", autoGraph == null ? "" : autoGraph);
                params.put("gender", gender == null ? "" : gender);
                params.put("refer", refer);
                PostParams.generalPubParams(params);
                return params;
            }
        }.start(1);
    }

    public interface OnSaveUserListener {
        void onSaveUserSuc(String picAddress, String nickName, String autoGraph, String gender);
    }
}
