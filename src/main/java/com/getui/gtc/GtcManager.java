/*
 * Stores the caller's Context on the shared GtcContext singleton and queues an InitTask for it on
 * the TaskExecutor, so init returns before initialization runs; any Throwable is caught, not
 * rethrown.
 */
package com.getui.gtc;

import android.content.Context;

import com.getui.gtc.a.GtcContext;
import com.getui.gtc.a.InitTask;
import com.getui.gtc.c.TaskExecutor;

public class GtcManager {
    private static final String TAG = "GtcManager_";

    public static void init(Context paramContext) {
        GtcContext localGtcContext = GtcContext.getInstance();
        try {
            // log message is built but never emitted
            String[] arrayOfString1 = new String[1];
            arrayOfString1[0] = "thread id:" + Thread.currentThread().getId();
            // Set before submit so the queued task, which holds this same instance, finds the
            // context already set.
            localGtcContext.context = paramContext;
            TaskExecutor.getInstance().submit(new InitTask(localGtcContext));
            return;
        } catch (Throwable localThrowable) {
            String[] arrayOfString2 = new String[1];
            arrayOfString2[0] = localThrowable.toString();
        }
    }
}
