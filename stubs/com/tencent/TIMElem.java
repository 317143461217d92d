/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * One element of a message; each kind tells its type.
 */
package com.tencent;

public abstract class TIMElem {

	public abstract TIMElemType getType();
}
