/*
 * Gson-mapped, serializable default show setup: the anchor's role and the viewer's role, plus the
 * action ids for the standing, lying and welcome poses, all exposed to Gson through @Expose.
 */
package com.belvilor.android.general_video.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaquXiuDefaultInfo implements Serializable {

    private static final long serialVersionUID = 2055321063521756310L;

    /**
     * 角色信息
     */
    @Expose
    public WaquXiuRole anchorRole;

    /**
     * 角色信息
     */
    @Expose
    public WaquXiuRole myRole;

    /**
     * 站立动作ID
     */
    @Expose
    public String standActionId;

    /**
     * 躺下动作ID
     */
    @Expose
    public String lieActionId;
    /**
     * 欢迎动作ID
     */
    @Expose
    public String welcomeActionId;

}
