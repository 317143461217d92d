package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动同步: the server's actions since the conf sent, and the conf_op to send next time.
 */
public class BootStrapContent extends DataContent {

	@Expose
	public List<Action> actions;
	@Expose
	public String conf_op;

	public static class Action {
		/**
		 * 1 播单转专辑, 2 专辑转播单, 3 播单离线, 4 专辑离线
		 */
		@Expose
		public int type;
		@Expose
		public int count;
		@Expose
		public ArrayList<String> titles;
	}
}
