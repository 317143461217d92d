/*
 * Stand-in for the WeChat SDK's web page object (the SDK is served by no registry): the members
 * the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
