/*
 * Static wrappers over android.util.Log that all do nothing unless the mutable DEBUG flag is true;
 * it starts false. Every method uses LOG_TAG except the two-argument log. The levels map as
 * follows: analytics is debug, log is info, logv is verbose, warn is warning and error is error.
 */
package com.tallelio.util;

import android.util.Log;

/**
 * 日志对象，主要用于打印日志，如果需要在发布的时候去掉日志，
 * 只需要把DEBUG设置为false即可
 */
public class TLog {
	/**
	 * LOG TAG
	 */
	public static final String LOG_TAG ="TalleLio";
	/**
	 * DEBUG 是否输出日志
	 */

	public static boolean DEBUG = false;

	/**
	 * 打印一般Log
	 *
	 * @param log
	 *            log内容
	 */
	public static final void analytics(String log) {
		if (DEBUG) {
			Log.d(LOG_TAG, log);
		}
	}

	/**
	 * 打印错误消息
	 *
	 * @param log
	 *            log内容
	 */
	public static final void error(String log) {
		if (DEBUG) {
			// The concatenation turns a null message into the text "null"; the other methods pass
			// the message unchanged.
			Log.e(LOG_TAG, "" + log);
		}
	}
	
	/**
	 * 打印一般Log
	 *
	 * @param log
	 *            log内容
	 */
	public static final void log(String log) {
		if (DEBUG) {
			Log.i(LOG_TAG, log);
		}
	}
	
	/**
	 * 打印一般Log
	 * @param tag 日志标签 
	 * @param log log内容
	 */
	public static final void log(String tag,String log) {
		if (DEBUG) {
			Log.i(tag, log);
		}
	}
	
	/**
	 * 打印大量Log
	 *
	 * @param log
	 *            log内容
	 */
	public static final void logv(String log) {
		if (DEBUG) {
			Log.v(LOG_TAG, log);
		}
	}
	
	/**
	 * 打印警告Log
	 *
	 * @param log
	 *            log内容
	 */
	public static final void warn(String log) {
		if (DEBUG) {
			Log.w(LOG_TAG, log);
		}
	}
}
