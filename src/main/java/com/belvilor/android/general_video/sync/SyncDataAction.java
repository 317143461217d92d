/*
 * Runs history and topic sync together and merges the two outcomes. syncLocalData starts both
 * actions with the private mHandler; each reply sets a done flag and a success flag for its half
 * and writes a digit into result. Once both halves are done, callBack sends SYNC_DATA_SUCCESS to
 * the caller's handler whether or not a half failed, logs an analytics event and clears the
 * per-run buffers. syncSuccess stores the per-user sync flag only when both halves succeeded. All
 * state lives in the singleton, so overlapping runs share the same flags and buffers.
 */
package com.belvilor.android.general_video.sync;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.sync.action.SyncHisVideoAction;
import com.belvilor.android.general_video.sync.action.UploadTopicAction;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

public class SyncDataAction {
    /**
     * Created lazily by getInstance and then reused for every sync run.
     */
    private static SyncDataAction mInstance;
    /**
     * Index 0 holds the topic outcome and index 1 the history outcome, as "1" success, "2" nothing
     * to sync or "0" failure.
     */
    private String[] result = new String[2];
    /**
     * Collects "type#error;" entries from failed halves for the analytics event.
     */
    private StringBuilder errorResult = new StringBuilder();
    private long startTime;

    /**
     * Done flags: set by any reply for that half, and cleared together in callBack once both are
     * set.
     */
    private boolean isTopicSync;
    private boolean isHisVideoSync;
    /**
     * Success flags: set only by success or nothing-to-sync replies, and cleared together in
     * syncSuccess.
     */
    private boolean isTopicSyncSuc;
    private boolean isHisVideoSyncSuc;
    /**
     * Caller's handler, replaced on each syncLocalData call; it may be null, in which case no
     * completion message is sent.
     */
    private Handler mCallBackHandler;

    private SyncDataAction() {

    }

    public static SyncDataAction getInstance() {
        if (mInstance == null) {
            mInstance = new SyncDataAction();
        }
        return mInstance;
    }

    /**
     * 同步回调
     */
    private void callBack() {
        // Fires only after both halves have posted a reply, whichever arrives first.
        if (isTopicSync && isHisVideoSync) {
            isHisVideoSync = false;
            isTopicSync = false;

            if (mCallBackHandler != null) {
                mCallBackHandler.sendEmptyMessage(ISyncDataAction.SYNC_DATA_SUCCESS);
            }

            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                // Elapsed time is measured from the startTime set in syncLocalData.
                analyticsSysResult(System.currentTimeMillis() - startTime, userInfo.profile);
            }

            // Fresh buffers so the next run does not inherit this run's digits or errors.
            result = new String[2];
            errorResult = new StringBuilder();

            WriteLog2SDUtil.writeLog();
        }
    }

    private void syncSuccess() {
        // In the success cases the handler calls this after callBack, so the flag is written after
        // analyticsSysResult has run.
        if (isHisVideoSyncSuc && isTopicSyncSuc) {
            isTopicSyncSuc = false;
            isHisVideoSyncSuc = false;

            UserInfo curUserInfo = Session.getInstance().getCurUserInfo();
            if (curUserInfo != null) {
                PrefsUtil.setSyncFlag(curUserInfo, "flag_sync_data_status", true);
                LogUtil.d("-----> syncSuccess(), curUserInfo.profile : " + curUserInfo.profile);
            }
        }
    }

    public void syncLocalData(Handler callBackHandler) {
        // When offline nothing is started, no reply arrives and the caller's handler is never
        // notified.
        if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
            WriteLog2SDUtil.append("-----> start sync data");
            startTime = System.currentTimeMillis();
            mCallBackHandler = callBackHandler;

            //同步播放记录数据
            new SyncHisVideoAction(mHandler).doAction();

            //同步tag
            new UploadTopicAction(mHandler).doAction();
        }
    }

    /**
     * 缓存错误消息
     *
     * @param type
     * @param msg
     */
    private void cacheErrorMsg(String type, Message msg) {
        // msg.obj is the error number boxed by the failing action, so error 3 from history gives
        // "his#3;".
        errorResult.append(type).append("#").append(msg.obj).append(";");
    }

    /**
     * 统计同步数据结果
     */
    private void analyticsSysResult(long time, String sysProfile) {
        String sr = "";
        // Joins topic then history digits, for example topic "1" and history "0" give "10".
        for (String str : result) {
            sr += str;
        }
        String s = StringUtil.isNull(errorResult.toString()) ? "" : errorResult.toString();
        Analytics.getInstance().event("lginsr", "sr:" + sr, "sc:" + time, "spro:" + sysProfile, "finfo:" + s);

        // Any recorded error stores the sync flag as false for the current user.
        if (StringUtil.isNotNull(errorResult.toString())) {
            PrefsUtil.setSyncFlag(Session.getInstance().getCurUserInfo(), "flag_sync_data_status", false);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so replies are handled on the looper of
     * the thread that first builds the singleton.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ISyncDataAction.TOPIC_SYNC_SUCCESS://同步成功
                    result[0] = "1";
                    isTopicSync = true;
                    isTopicSyncSuc = true;
                    callBack();
                    syncSuccess();
                    break;
                case ISyncDataAction.TOPIC_SYNC_NO://没有需要同步的
                    result[0] = "2";
                    isTopicSync = true;
                    isTopicSyncSuc = true;
                    callBack();
                    syncSuccess();
                    break;
                // On failure the success flag for this half is cleared, so syncSuccess cannot
                // write the flag for this half.
                case ISyncDataAction.TOPIC_SYNC_FAIL://同步失败
                    result[0] = "0";
                    isTopicSync = true;
                    isTopicSyncSuc = false;
                    cacheErrorMsg("topic", msg);
                    callBack();
                    break;
                case ISyncDataAction.HISTORY_SYNC_SUCCESS://同步成功
                    result[1] = "1";
                    isHisVideoSync = true;
                    isHisVideoSyncSuc = true;
                    callBack();
                    syncSuccess();
                    break;
                case ISyncDataAction.HISTORY_SYNC_NO://没有需要同步的
                    result[1] = "2";
                    isHisVideoSync = true;
                    isHisVideoSyncSuc = true;
                    callBack();
                    syncSuccess();
                    break;
                case ISyncDataAction.HISTORY_SYNC_FAIL://同步失败
                    result[1] = "0";
                    isHisVideoSync = true;
                    isHisVideoSyncSuc = false;
                    cacheErrorMsg("his", msg);
                    callBack();
                    break;
            }
        }
    };
}
