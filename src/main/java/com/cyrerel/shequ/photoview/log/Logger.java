/*
 * Interface declaring v, d, i, w and e, each overloaded to take a tag and message string with or
 * without a Throwable, and each returning an int.
 */
package com.cyrerel.shequ.photoview.log;

public interface Logger {

	public abstract int v(String tag, String msg);

	public abstract int v(String tag, String msg, Throwable tr);

	public abstract int d(String tag, String msg);

	public abstract int d(String tag, String msg, Throwable tr);

	public abstract int i(String tag, String msg);

	public abstract int i(String tag, String msg, Throwable tr);

	public abstract int w(String tag, String msg);

	public abstract int w(String tag, String msg, Throwable tr);

	public abstract int e(String tag, String msg);

	public abstract int e(String tag, String msg, Throwable tr);

}
