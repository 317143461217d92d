/*
 * Holds a parsed list of group system tip entries together with the lastPos value returned
 * alongside them.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.txy.im.model.GroupSysTipEntity;

import java.util.List;

public class GroupTisContent extends DataContent {

    @Expose
    public List<GroupSysTipEntity> groupNotices;

    @Expose
    public int lastPos;
}
