/*
 * Serializable model carrying one Gson-exposed id string, with a constant string value "car".
 */
package com.belvilor.android.general_video.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EnterEf implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String efId;
	public final static String CAR = "car";
}
