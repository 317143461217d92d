/*
 * Response payload carrying a success flag and a list of LiveFace products, adding no behaviour to
 * DataContent.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.LiveFace;

import java.util.List;

public class LiveFaceContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public List<LiveFace> productList;


}
