/*
 * Makes a named thread that is not started; callers must call start().
 */
package com.zalralor.helpers;

public class ThreadFactory {

	public static Thread newThread(Runnable runnable, String name) {
		return new Thread(runnable, name);
	}
}
