/*
 * Gives read access to a static flag that starts out false.
 */
package com.belrovia.core.util;

public class MiscellaneousFlags {
	/** When set, the workout screens close themselves on resume so the user lands on home. */
	private static boolean finishToHomeScreen;

	public static boolean isFinishToHomeScreen() {
		return finishToHomeScreen;
	}
}
