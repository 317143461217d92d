/*
 * Holds a gift ticket count and a wadiamond amount as two plain ints, filled from JSON through
 * @Expose fields.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftTicket implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public int num;//礼物ticket
    @Expose
    public int wadiamond;
}
