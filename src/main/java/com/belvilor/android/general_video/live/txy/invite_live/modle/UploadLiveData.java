/*
 * Serializable plain holder reporting the outcome of one local image upload, with no behaviour of
 * its own.
 */
package com.belvilor.android.general_video.live.txy.invite_live.modle;

import java.io.Serializable;

public class UploadLiveData implements Serializable{
    public boolean success;//上传是否成功
    public int pos;//第几个
    public String path;//本地图像地址
    public boolean isDefaultPoster;//是否为默认封面
    public int type;//图片类型
}
