/*
 * Holds a parsed page of Anchor avatars with last_pos and total counts.
 */
package com.belvilor.android.general_video.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class UserFaceContent extends DataContent {

    @Expose
    public int last_pos;

    @Expose
    public int total;

    @Expose
    public List<Anchor> userFaces;

}
