/*
 * One x, y point of a drawing; ImExtUserInfo decodes a list of these from pointList.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DrawPoint implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose public float x;
    @Expose public float y;

}
