/*
 * Describes an AR asset tied to a gift: ids, a download URL and a version from JSON, plus an
 * unexposed local path field.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaquAr implements Serializable {
    private static final long serialVersionUID = 854779596099925813L;

    @Expose
    public String giftId;
    @Expose
    public String arId;
    @Expose
    public String downloadUrl;
    @Expose
    public String version;
    public String path;
}
