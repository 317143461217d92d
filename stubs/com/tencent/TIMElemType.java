/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 */
package com.tencent;

public enum TIMElemType {
	Text, Image, File, Sound, Video, Custom, GroupTips, GroupSystem, SNSTips
}
