/*
 * Lifecycle hooks a live control receives alongside its host screen: onCreate with a context and
 * beauty-filter view, onPause and onResume around backgrounding, then onStop and onDestroy at
 * teardown.
 */
package com.belvilor.android.general_video.live.control;

import android.content.Context;
import android.view.View;

public interface LiveControlLifecycleCallbacks {

    /**
     * 常规房间初始化
     */
    void onCreate(Context context, View beautyFilter);

    /**
     * 可以做一些退后台操作，比如关闭视频渲染等
     */
    void onPause();

    /**
     * 可以做一些后台返回，比如开启视频渲染等
     */
    void onResume();

    /**
     * 可以做一些停止推流，停止渲染等操作
     */
    void onStop();

    /**
     * 可以做一些销毁操作，比如关闭房间，销毁SDK等
     */
    void onDestroy();
}
