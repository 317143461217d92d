/*
 * Holds the success flag and two counts, wadiamond and applyCount, parsed from a private-message
 * response.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ImPrivateMsgContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public int wadiamond;

    @Expose
    public int applyCount;

}
