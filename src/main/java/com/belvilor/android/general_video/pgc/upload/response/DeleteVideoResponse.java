/*
 * Gson fills success from the reply; a missing field stays false.
 */
package com.belvilor.android.general_video.pgc.upload.response;

import com.google.gson.annotations.Expose;

/**
 * 删除或改名上传视频的结果
 */
public class DeleteVideoResponse {
    @Expose
    public boolean success;
}
