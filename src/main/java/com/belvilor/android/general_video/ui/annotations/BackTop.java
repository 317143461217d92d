/*
 * Marks a class, readable at runtime through reflection, with the name of the method that scrolls
 * its screen back to top.
 */
package com.belvilor.android.general_video.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * 对于界面实现回顶部的支持
 */
public @interface BackTop {
	/**
	 * 执行回顶操作的方法名
	 */
	public String method();
}
