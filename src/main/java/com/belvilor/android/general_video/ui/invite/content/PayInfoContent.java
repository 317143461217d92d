/*
 * Gson entity wrapping a list of payment account records, each PayInfo field described beside it.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PayInfoContent {

	@Expose
	public List<PayInfo> datas;
	
	public static class PayInfo {
		@Expose
		public String sid;//记录编号
		@Expose
		public String type;//支付账号类型
		@Expose
		public String account;//账号
		@Expose
		public String uname;//真实姓名
		@Expose
		public String phone;//电话
	}
}
