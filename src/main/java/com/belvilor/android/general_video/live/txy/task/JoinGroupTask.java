/*
 * Group membership flows for live-room chat groups: looking up a group and then either opening its
 * chat, showing why it is banned, or asking to join; filing an appeal against a ban; letting an
 * admin approve a join request; and loading group info with a local cache. Every network step is
 * an anonymous GsonRequestWrapper that supplies its URL (plus POST fields where needed) and reacts
 * in onSuccess, onError or onAuthFailure, each of which first closes the progress dialog opened
 * just before start. The class holds no fields; identity comes from the Session and
 * GuestInfoManager singletons, and group info is cached in ImUserInfoManager. joinOrOpenGroup
 * leads to joinGroup or showForbidDialog, and the latter can lead to applyReopenGroup.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.content.ImGroupContent;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.GroupSysTipEntity;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import unnamed.ConfirmDialog.Builder;
import unnamed.ConfirmDialog.OnButtonClickListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.utils.GuestInfoManager;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Stateless helper: each method takes the Activity it shows dialogs and toasts on, so one instance
 * can be reused across screens.
 */
public class JoinGroupTask {

    /**
     * For a sid user with guest info, the guest id wins over the session uid. If the session
     * throws IllegalUserException, an empty string is returned.
     */
    public static String getUid() {
        // Starts empty so that a session throwing IllegalUserException before uid is read still
        // yields "" rather than null.
        String uid = "";
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            // The early return skips the session uid, so a sid user with a guest record is
            // identified by the guest id even when the session also has a uid.
            if (userInfo.isSidUser()) {
                GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
                if (guestInfo != null) {
                    return guestInfo.id;
                }
            }
            uid = userInfo.uid;
        } catch (IllegalUserException e) {
        }
        return uid;
    }

    /**
     * 主播申请解禁群组，或者粉丝申请加群
     */
    public void joinOrOpenGroup (final Activity activity, final String groupId) {
        // With no group id there is nothing to look up, so the user gets a toast that this host
        // has no fan group and no request or dialog is created.
        if (StringUtil.isNull(groupId)) {
            CommonUtil.showToast(activity,"该主播没有粉丝群!",Toast.LENGTH_SHORT);
            return;
        }
        // The dialog is opened before the request starts and is closed by dismiss() in whichever
        // callback runs, so it never outlives the request unless the activity is finishing.
        final ProgressDialog dialog = MProgressDialog.dialog(activity, "正在加载信息...");
        new GsonRequestWrapper<ImGroupContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder params = new ParamBuilder();
                // Unlike loadGroupInfo, this lookup never adds a uid parameter, even when the user
                // is not logged in.
                params.append("groupId", groupId);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GROUP_INFO_URL);
            }

            @Override
            protected void onAuthFailure(int errCode) {
                dismiss();
                CommonUtil.showToast(activity,"获取群组信息失败,请重试",Toast.LENGTH_SHORT);
            }

            @Override
            protected void onError(int errCode, VolleyError error) {
                dismiss();
                CommonUtil.showToast(activity,"获取群组信息失败,请重试",Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(ImGroupContent t) {
                dismiss();
                // A successful HTTP response with no body or no groupInfo is treated like a
                // network failure and gets the same toast.
                if (t == null || t.groupInfo == null) {
                    CommonUtil.showToast(activity,"获取群组信息失败,请重试",Toast.LENGTH_SHORT);
                    return;
                }
                // 是否进群
                if (t.groupInfo.join) {
                    // 是否被禁群
                    if (t.groupInfo.forbid) {
                        // 显示群组被禁原因,并处理
                        showForbidDialog(activity, t.groupInfo.ownerId, t.groupInfo.groupId, t.groupInfo.forbidMsg);
                    } else {
                        // 进入群组,开始聊天
                        ChatDetailActivity.invoke(activity,1, t.groupInfo.groupId, t.groupInfo.groupName,"");
                    }
                } else {
                    // 申请进群
                    joinGroup(activity, t.groupInfo.groupId);
                }
            }

            // Checks isFinishing so a response that arrives after the user has left the screen
            // does not touch a dialog whose activity is going away.
            private void dismiss() {
                if (dialog != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start(ImGroupContent.class);
    }

    /**
     * 显示禁群对话框
     */
    public void showForbidDialog (final Activity activity, final String ownerId,final String groupId, String message) {
        // A guest (not logged in) is matched by comparing getUid(), which may be the guest id,
        // with the owner id; a logged-in user is matched by Session.isCurrentUser. isSelf is
        // captured once, before the dialog is built, so a later login does not change it.
        final boolean isSelf = !Session.getInstance().isLogined() ? getUid().equals(ownerId) : Session.getInstance().isCurrentUser(ownerId);
        Builder builder = new Builder(activity);
        builder.setTitle(message);
        // The owner sees an appeal button and anyone else a cancel-style button; both are the
        // positive button, but only the owner's click does anything.
        builder.setPositiveButton(isSelf ? R.string.live_appeal : R.string.check_video_fail_cancle,
                new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        if (isSelf) {
                            // Opens the appeal form with an empty message and no listener, so the
                            // result shows only as a toast.
                            applyReopenGroup(activity, groupId,"",null);
                        }
                    }
                });
        // Dialog creation is skipped on a finishing activity, since showing a window there is not
        // allowed.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     *申请解禁群组
     */
    public void applyReopenGroup (final Activity activity, final String groupId,String msg, final OnDoActionListener listener) {
        Builder builder = new Builder(activity);
        builder.setTitle("申请解禁群组");
        builder.setInputLabel("解禁理由:");
        // The typed reason arrives as input in the click callback and is captured into the request
        // below; an empty reason is sent as it is, with no check here.
        builder.setPositiveButton(R.string.app_commit, new OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final String input) {
                // The progress dialog is opened inside the click handler, so it appears only after
                // the user commits, not when the form opens.
                final ProgressDialog proDialog = MProgressDialog.dialog(activity, "正在提交申述...");
                new GsonRequestWrapper<ResultInfoContent>() {
                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().REPORT_GROUP_URL;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        // Starts from the shared PostParams map and adds the reason and group id
                        // to it.
                        ArrayMap<String, String> params = PostParams.getPostParams();
                        params.put("reason", input);
                        params.put("groupId", groupId);
                        return params;
                    }

                    @Override
                    protected void onAuthFailure(int errCode) {
                        dismiss();
                        CommonUtil.showToast(activity,"申诉失败",Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onError(int errCode, VolleyError error) {
                        dismiss();
                        CommonUtil.showToast(activity,"申诉失败",Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent t) {
                        dismiss();
                        // The listener hears success only when the server sets success; the toast
                        // then shows the server's own msg text.
                        if (t != null && t.success) {
                            if (listener != null) {
                                listener.doActionSuccess();
                            }
                            CommonUtil.showToast(activity,t.msg,Toast.LENGTH_SHORT);
                        } else {
                            // A null body and a success flag of false both count as failure and
                            // reach doActionFail; network and auth errors toast but leave the
                            // listener uncalled.
                            if (listener != null) {
                                listener.doActionFail();
                            }
                            CommonUtil.showToast(activity,"申诉失败",Toast.LENGTH_SHORT);
                        }
                    }

                    private void dismiss() {
                        if (proDialog != null && !activity.isFinishing()) {
                            proDialog.dismiss();
                        }
                    }
                }.start(1, ResultInfoContent.class);
            }
        });
        // The cancel button just closes the dialog; no request is made.
        builder.setNegativeButton(R.string.app_cancel, new OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Package-private and final; it is reached from joinOrOpenGroup when the server reports the
     * user is not yet in the group.
     */
    final void joinGroup(final Activity activity, final String groupId) {
        Builder builder = new Builder(activity);
        builder.setTitle("申请加群");
        builder.setInputLabel("加群理由:");
        builder.setPositiveButton(R.string.app_commit, new OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final String input) {
                final ProgressDialog proDialog = MProgressDialog.dialog(activity, "正在提交申请信息...");
                new GsonRequestWrapper<ResultInfoContent>() {
                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().APPLY_JOIN_GROUP_URL;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        // Builds a fresh map with the reason, group id and fan uid, then lets
                        // PostParams.generalPubParams add the shared fields to it.
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("applyReason", input);
                        params.put("groupId", groupId);
                        // fanUid follows getUid(), so a guest applies under the guest id and an
                        // IllegalUserException case sends an empty uid.
                        params.put("fanUid", getUid());
                        PostParams.generalPubParams(params);
                        return params;
                    }

                    @Override
                    protected void onAuthFailure(int errCode) {
                        dismiss();
                        CommonUtil.showToast(activity,"提交失败",Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onError(int errCode, VolleyError error) {
                        dismiss();
                        CommonUtil.showToast(activity,"提交失败",Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent t) {
                        dismiss();
                        if (t != null && t.success) {
                            CommonUtil.showToast(activity,"提交成功",Toast.LENGTH_SHORT);
                        } else {
                            // On a rejected or empty response the server's msg is shown when
                            // present, otherwise the generic failure text; a null body falls to
                            // the generic text.
                            CommonUtil.showToast(activity,t != null && StringUtil.isNotNull(t.msg) ? t.msg : "提交失败",Toast.LENGTH_SHORT);
                        }
                    }

                    private void dismiss() {
                        if (proDialog != null && !activity.isFinishing()) {
                            proDialog.dismiss();
                        }
                    }
                }.start(1, ResultInfoContent.class);
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * 管理员同意用户的加群申请
     */
    public void allowJoinGroup(final Activity activity,final GroupSysTipEntity entity, String msg, final OnDoActionListener listener) {
        // Shown before building the request, so the entity fields are read only when getPostParams
        // runs.
        final ProgressDialog dialog = MProgressDialog.dialog(activity, "正在添加...");
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ALLOW_JOIN_GROUP_URL;
            }
            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                // The notice id, applicant uid and group id all come from the system tip entity
                // the admin is acting on, so a stale entity approves whatever it names.
                params.put("noticeId", entity.id);
                params.put("fanUid", entity.mainUid);
                params.put("groupId", entity.groupId);
                // Logged-out users get only an explicit uid from getUid(); logged-in users get the
                // shared public fields instead, and not both.
                if (!Session.getInstance().isLogined()) {
                    params.put("uid", getUid());
                } else {
                    PostParams.generalPubParams(params);
                }
                return params;
            }

            @Override
            protected void onAuthFailure(int errCode) {
                dismiss();
                // These toasts use the overload with no Activity argument, unlike the other
                // methods here.
                CommonUtil.showToast("添加成员失败");
            }

            @Override
            protected void onError(int errCode, VolleyError error) {
                dismiss();
                CommonUtil.showToast("添加成员失败");
            }

            @Override
            protected void onSuccess(ResultInfoContent t) {
                dismiss();
                // As in applyReopenGroup, the listener is told only about server responses;
                // network and auth failures only toast.
                if (t != null && t.success){
                    if (listener != null) {
                        listener.doActionSuccess();
                    }
                    CommonUtil.showToast("添加成员成功");
                }else {
                    if (listener != null) {
                        listener.doActionFail();
                    }
                    CommonUtil.showToast("添加成员失败");
                }
            }

            private void dismiss() {
                if (dialog != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    public void loadGroupInfo (final Activity activity, final String groupId,boolean isExpired, final GroupLoadListener listener) {
        ImGroupInfo groupInfo = null;
        // isExpired forces a network fetch by skipping the cache; otherwise a cached entry is used
        // if present.
        if (!isExpired) {
            groupInfo = ImUserInfoManager.getInstance().getGroupInfo(groupId);
        }
        // A cache hit calls loadGroupSuccess right away, on the caller's thread, with no dialog or
        // request.
        if (groupInfo != null) {
            if (listener != null) {
                listener.loadGroupSuccess(groupInfo);
            }
        } else {
            // On a cache miss with a finishing activity nothing is done and neither listener
            // method is called, so callers must not wait for a callback in that case.
            if (!activity.isFinishing()) {
                final ProgressDialog dialog = MProgressDialog.dialog(activity, "正在更新群组信息...");
                new GsonRequestWrapper<ImGroupContent>() {
                    @Override
                    protected String generalUrl() {
                        ParamBuilder params = new ParamBuilder();
                        // Logged-out users add uid to the query so the server can tell who is
                        // asking; logged-in users rely on the session.
                        if (!Session.getInstance().isLogined()) {
                            params.append("uid", getUid());
                        }
                        params.append("groupId", groupId);
                        return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GROUP_INFO_URL);
                    }

                    @Override
                    protected void onAuthFailure(int errCode) {
                        dismiss();
                        CommonUtil.showToast(activity,"群组信息获取失败!",Toast.LENGTH_SHORT);
                        if (listener != null) {
                            listener.loadGroupFail();
                        }
                    }

                    @Override
                    protected void onError(int errCode, VolleyError error) {
                        dismiss();
                        CommonUtil.showToast(activity,"群组信息获取失败!",Toast.LENGTH_SHORT);
                        if (listener != null) {
                            listener.loadGroupFail();
                        }
                    }

                    @Override
                    protected void onSuccess(ImGroupContent t) {
                        dismiss();
                        if (t != null && t.groupInfo != null) {
                            // Only a non-null groupInfo is cached, under the requested groupId, so
                            // a later call without isExpired can skip the network.
                            ImUserInfoManager.getInstance().addImGroupInfo(groupId, t.groupInfo);
                            if (listener != null) {
                                listener.loadGroupSuccess(t.groupInfo);
                            }
                        } else {
                            // An empty response fails the listener silently, while network and
                            // auth errors also show a toast first.
                            if (listener != null) {
                                listener.loadGroupFail();
                            }
                        }
                    }

                    private void dismiss() {
                        if (!activity.isFinishing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                }.start(ImGroupContent.class);
            }
        }
    }

    /**
     * Callback for loadGroupInfo: exactly one method is called per request that reaches a result,
     * and none if the activity was finishing on a cache miss.
     */
    public interface GroupLoadListener {
        void loadGroupSuccess (ImGroupInfo imGroupInfo);
        void loadGroupFail ();
    }


    /**
     * Callback for applyReopenGroup and allowJoinGroup, driven only by the server's success flag;
     * transport errors call neither method.
     */
    public interface OnDoActionListener {
        void doActionSuccess ();
        void doActionFail ();
    }
}
