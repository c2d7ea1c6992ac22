/*
 * Returns true for any call within 1000 ms of the last accepted one; only accepted calls reset
 * that time.
 */
package com.tellevel.iframily.util;

/**
 * Tells a second tap that comes too soon after the previous one.
 */
public class ClickTime {

	private static final long MIN_INTERVAL = 1000;
	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < MIN_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
