/*
 * One deal item from JSON with id, name, a double price and sales kept as a string, so sales are
 * not parsed into a number.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaDeal implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String id;
    @Expose
    public double price;
    @Expose
    public String sales;
    @Expose
    public String name;
}
