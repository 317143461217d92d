package com.belvilor.android.general_video.live.liveinterface;

import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;

/**
 * 直播间的事件监听器
 */
public interface OnLiveViewControllerListener {
    /***
     * 添加View
     * @param baseLiveView
     */
    public void addView(AbsBaseLiveView baseLiveView);

    /**
     * 删除View
     *
     * @param baseLiveView
     */
    public void removeView(AbsBaseLiveView baseLiveView);

    /**
     * 主播申请退出时调用
     *
     * @return
     */
    public boolean canBack();
}
