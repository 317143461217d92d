/*
 * Stand-in for the WeChat SDK's request base (the SDK is served by no registry): the members the
 * app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
