/*
 * Chooses the IM SDK app id and account type for the current environment, and inspects the
 * foreground task through ActivityManager. Test values are picked only when Config.LOG_CLOSED is
 * false and the API host equals WaquAPI's offline base URL. Every other case gets the online
 * values. Both task checks look only at the single entry returned by getRunningTasks(1).
 */
package com.belvilor.android.general_video.im.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.WaquAPI;

import java.util.List;

/**
 * Tim获取相关配置工具类
 */
public class ImAccountUtil {

    /**
     * tim-sdk测试ID
     */
    private static final int TEST_APPID = 0;
    /**
     * tim-sdk正式ID
     */
    private static final int ONLINE_APPID = 0;

    /**
     * String 字符串类型
     * ID 是申请腾讯云 IM 应用时生成的 accounttype
     */
    private static final String TEST_ACCOUNT_TYPE = "TEST_ACCOUNT_TYPE";
    private static final String ONLINE_ACCOUNT_TYPE = "ONLINE_ACCOUNT_TYPE";

    public static int getAvSdkId() {
        //测试环境
        if (!Config.LOG_CLOSED && WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost())) {
            return TEST_APPID;
        } else {
            return ONLINE_APPID;
        }
    }

    /**
     * Makes the same decision as getAvSdkId, but returns early when logging is closed.
     */
    public static String getAvAccountType() {
        if (Config.LOG_CLOSED) {
            return ONLINE_ACCOUNT_TYPE;
        }
        if (WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost())) {
            return TEST_ACCOUNT_TYPE;
        } else {
            return ONLINE_ACCOUNT_TYPE;
        }
    }

    /**
     * Matches by substring of the top activity's class name, so "Chat" would also match a class
     * named ChatRoomActivity. A null or empty name, or an empty task list, gives false.
     */
    public static boolean isTopActivity(String cmdName) {
        if (StringUtil.isNull(cmdName))
            return false;
        boolean isTop = false;
        ActivityManager am = (ActivityManager) WaquApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (CommonUtil.isEmpty(list))
            return false;
        ActivityManager.RunningTaskInfo info = list.get(0);
        ComponentName cn = info.topActivity;
        if (cn != null && cn.getClassName().contains(cmdName))
            isTop = true;
        return isTop;
    }

    /**
     * Returns true only when a task is found and its top activity belongs to a different package.
     * A null ActivityManager or an empty list gives false.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (!CommonUtil.isEmpty(list)) {
                ComponentName topActivity = list.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
