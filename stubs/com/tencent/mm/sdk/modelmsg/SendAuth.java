/*
 * Stand-in for the WeChat SDK's sign-in request (the SDK is served by no registry): the members
 * the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}
}
