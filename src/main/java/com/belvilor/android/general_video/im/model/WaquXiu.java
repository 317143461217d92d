/*
 * Holds the two users in a reward for a show, the one rewarded and the one giving, as
 * Gson-exposed, serializable fields that can travel in Intents or bundles.
 */
package com.belvilor.android.general_video.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * waquxiu
 */
public class WaquXiu implements Serializable {

    @Expose
    public String xiuId;//秀ID
    @Expose
    public String targetUid;//用户ID
    @Expose
    public String targetNickName;//被打赏者昵称
    @Expose
    public String donateUid;//打赏者ID
    @Expose
    public String donateNickName;//打赏者昵称

    private static final long serialVersionUID = -1227939717518142102L;
}
