/*
 * One group member read through Gson: uid, nickName and picture, role, the my and wacoin values,
 * whether focus is set, and contributeCount.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose public String uid;
    @Expose public String nickName;
    @Expose public String picAddress;
    @Expose public String role;
    @Expose public int my;
    @Expose public int wacoin;
    @Expose public boolean focus;
    @Expose public int contributeCount;
    
}
