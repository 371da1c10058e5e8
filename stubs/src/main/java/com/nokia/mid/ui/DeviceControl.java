/*
 * Stand-in for the Nokia UI API's DeviceControl (no registry serves it): there is no backlight
 * here, so it keeps the level last asked for each light.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
	private static final int[] LEVELS = new int[2];

	private DeviceControl() {}

	public static void setLights(final int a_num, final int a_level) {
		LEVELS[a_num] = a_level;
	}
}
