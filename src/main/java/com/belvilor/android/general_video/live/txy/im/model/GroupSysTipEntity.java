/*
 * Group system tip read through Gson, with its type, message text, groupId, id, mainUid and uid.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

public class GroupSysTipEntity {
    @Expose
    public String type;
    @Expose
    public String msg;
    @Expose
    public String groupId;
    @Expose
    public String id;
    @Expose
    public String mainUid;
    @Expose
    public String uid;
}
