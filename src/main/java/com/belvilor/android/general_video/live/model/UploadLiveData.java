/*
 * Result of an image upload: the JSON reply's message and small and large image URLs, plus
 * unexposed local fields for type, position, success flag and file path.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadLiveData implements Serializable {

    private static final long serialVersionUID = 5856278089705568718L;

    /**
     * Codes 0 to 3 naming upload kinds: other, live poster, snapshot and album.
     */
    public static int UPLOAD_OTHER = 0;
    public static int UPLOAD_LIVE_POSTER = 1;//海报
    public static int UPLOAD_SNAP = 2;//截图
    public static int UPLOAD_ALBUM = 3;

    @Expose
    public String msg;
    @Expose
    public String smallUrl;
    @Expose
    public String bigUrl;

    public int data;
    public int type;
    public int pos;

    public boolean success;
    public String path;
}
