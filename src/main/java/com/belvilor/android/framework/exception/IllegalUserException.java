/*
 * Checked exception that carries only a message.
 */
package com.belvilor.android.framework.exception;

/**
 * 当前没有可用的用户
 */
public class IllegalUserException extends Exception {

	public IllegalUserException(String message) {
		super(message);
	}
}
