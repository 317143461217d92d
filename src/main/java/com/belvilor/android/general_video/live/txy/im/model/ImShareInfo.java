/*
 * Describes a shared item with a title, description, picture, type and content string; the
 * SHARE_TYPE constants give the type values topic, playlist and video.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImShareInfo implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    public static final String SHARE_TYPE_TOPIC = "topic";
    public static final String SHARE_TYPE_PLAYLIST = "playlist";
    public static final String SHARE_TYPE_VIDEO = "video";

    @Expose public String title;
    @Expose public String desc;
    @Expose public String pic;
    @Expose public String type;
    @Expose public String content;

    /**
     * Leaves all fields null, to be set field by field or by Gson.
     */
    public ImShareInfo() {

    }
    /**
     * Sets all five fields in one step, in the order they are declared.
     */
    public ImShareInfo(String title, String desc, String pic, String type, String content) {
        this.title = title;
        this.desc = desc;
        this.pic = pic;
        this.type = type;
        this.content = content;
    }
}
