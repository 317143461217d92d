/*
 * Holds a parsed friend list along with the response's success flag.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.im.model.ImFriend;

import java.util.List;

public class ImFriendContent extends DataContent {
    @Expose
    public boolean success;

    @Expose
    public List<ImFriend> friends;
}
