/*
 * Gson-mapped holder whose only field is a list of code strings.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CodeContent {

	@Expose
	public List<String> code;
}
