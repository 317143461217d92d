/*
 * Holds either a list of group infos or a single group info, depending on the response.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;

import java.util.List;

public class ImGroupContent extends DataContent {
    @Expose
    public List<ImGroupInfo> groupInfos;

    @Expose
    public ImGroupInfo groupInfo;
}
