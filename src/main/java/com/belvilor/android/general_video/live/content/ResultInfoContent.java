/*
 * Operation result: success and msg, a current status and nextStatus, a bankId, a before string,
 * availableAmount, level, and an ImExtUserInfo under imMsg; the ints are 0 when unset.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;

public class ResultInfoContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public int status;

    @Expose
    public int nextStatus;

    @Expose
    public String bankId;

    @Expose
    public String before;

    @Expose
    public int availableAmount;

    @Expose
    public int level;

    @Expose
    public ImExtUserInfo imMsg;
}
