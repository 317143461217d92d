package com.belvilor.android.general_video.live.control;

/**
 * Push, record and stream-check operations, implemented per live back end.
 */
public interface LiveStreamAction {

    /**
     * 推流
     * @param pushStream
     */
    void pushStreamAction(boolean pushStream);

    /**
     * 录制视频
     * @param record
     */
    void recordVideo(boolean record);

    /**
     * 流状态检测
     */
    void checkStreamReport();
}
