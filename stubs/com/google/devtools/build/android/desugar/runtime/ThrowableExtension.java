/*
 * Stand-in for the Android build tools' desugar runtime class of this name, which no registry
 * serves: the build inserts calls to it where the code prints a throwable's stack trace. Only the
 * member the app calls is here.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
