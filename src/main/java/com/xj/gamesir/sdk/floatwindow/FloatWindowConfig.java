package com.xj.gamesir.sdk.floatwindow;

/**
 * Settings of the connection windows: whether the small connect icon shows and where, and
 * whether the vendor server recommends HID mode.
 */
public class FloatWindowConfig {
	/**
	 * Holds an IconLocation value; left-top unless changed.
	 */
	public static int ICON_LOCATION = IconLocation.LEFT_TOP.value();
	public static boolean displayConnectIcon = false;
	/**
	 * Volatile, unlike the two fields above, so a value set on one thread is seen by readers on
	 * others.
	 */
	private static volatile boolean recommendHID = false;

	public static void setDisplayConnectIcon(boolean display) {
		displayConnectIcon = display;
	}

	public static void setRecommendHID(boolean recommend) {
		recommendHID = recommend;
	}

	public static boolean getRecommendHID() {
		return recommendHID;
	}
}
