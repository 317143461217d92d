package com.belvilor.android.general_video.live.selfmedia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 相册照片: type "avatar" (头像), "photo", or "add" (the add-photo cell, no picture).
 */
public class PhotoAlbum implements Serializable {

    @Expose
    public String id;
    @Expose
    public String type;
    @Expose
    public String smallUrl;
    @Expose
    public String bigUrl;

    public PhotoAlbum(String type) {
        this.type = type;
    }
}
