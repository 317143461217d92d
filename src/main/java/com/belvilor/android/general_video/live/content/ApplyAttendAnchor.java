/*
 * Response payload with a message, a success flag, last_pos and a list of friend entries, each
 * holding a user id, nickname, picture, remarks, a time and several counters.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

@SuppressWarnings("serial")
public class ApplyAttendAnchor extends DataContent {

    @Expose
    public String msg;

    @Expose
    public boolean success;

    @Expose
    public int last_pos;

    @Expose
    public List<ApplyAttendAnchorContent> friends;

    /**
     * Prints the friends list under the label mApplyAttendAnchorContents; its elements print with
     * Object's default toString, since the inner class overrides none.
     */
    @Override
    public String toString() {
        return "ApplyAttendAnchor{" +
                "msg='" + msg + '\'' +
                ", success=" + success +
                ", last_pos=" + last_pos +
                ", mApplyAttendAnchorContents=" + friends +
                '}';
    }

    public class ApplyAttendAnchorContent{

        @Expose
        public String uid;

        @Expose
        public String nickName;

        @Expose
        public String picAddress;

        @Expose
        public String remarks;

        @Expose
        public int wadiamond;

        @Expose
        public long time;

        @Expose
        public int giveWacoin;

        @Expose
        public int giveWadiamond;

    }
}
