/*
 * Holds a parsed list of group member entries together with the last_pos value returned alongside
 * them.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.txy.im.model.GroupMemberInfo;

import java.util.List;

@Deprecated
public class GroupMemerInfoContent extends DataContent {

    @Expose
    public List<GroupMemberInfo> userFaces;

    @Expose
    public int last_pos;
}
