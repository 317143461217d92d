/*
 * Wraps a list of PlayList objects in a single @Expose field for Gson mapping.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;

import java.util.ArrayList;

public class RelatePlaylistContent {

	@Expose
	public ArrayList<PlayList> datas;
}
