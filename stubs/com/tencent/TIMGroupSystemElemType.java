/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 */
package com.tencent;

public enum TIMGroupSystemElemType {
	TIM_GROUP_SYSTEM_CUSTOM_INFO
}
