/*
 * Gson-mapped, serializable role record of user id, nickname, role id and dress ids; Character
 * dresses skeletons from seven-entry dress id arrays, where -1 leaves a slot empty.
 */
package com.belvilor.android.general_video.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 蛙趣秀角色信息
 */
public class WaquXiuRole implements Serializable {

    private static final long serialVersionUID = 2055321063521756310L;

    /**
     * 用户ID
     */
    @Expose
    public String uid;

    /**
     * 用户昵称
     */
    @Expose
    public String nickName;

    /**
     * 角色XiuId
     */
    @Expose
    public String roleXiuId;

    /**
     * dressIds
     */
    @Expose
    public int[] dressIds;
}
