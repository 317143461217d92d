/*
 * Pinned comment shown in the room, parsed from JSON: the sender's uid, nickname, avatar and text
 * with a wadiamond amount, custom button and avatar labels, and offline details.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 置顶评论
 */
public class TopComment implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public int wadiamond;//U币数
    @Expose
    public String nickName;
    @Expose
    public String picAddress;
    @Expose
    public String comment;//置顶评论信息
    @Expose
    public String uid;
    @Expose
    public String btnColor;//自定义按钮颜色
    @Expose
    public String btnTop;//自定义按钮文字
    @Expose
    public boolean isOffline;
    @Expose
    public String offlineUid;
    @Expose
    public String offlineReason;
    /**
     * btnAddStep is an int step for the custom button, kept apart from the string fields btnColor
     * and btnTop.
     */
    @Expose
    public int btnAddStep;//自定义步值
    @Expose
    public String avatarTop;//自定义头像
    @Expose
    public String avatarBelow;//自定义头像下面 文字
    /**
     * Kept as a String under this exact spelling, which is also the JSON key Gson matches.
     */
    @Expose
    public String globalThrehold;
    @Expose
    public String avatarPlug;//头像上面的文字
    @Expose
    public int minWadiamond;

}
