package com.xj.gamesir.sdk.floatwindow;

/**
 * Where the small connect icon sits on the screen.
 */
public enum IconLocation {
	/**
	 * The values run 0 to 3 in declaration order, the same as ordinal().
	 */
	LEFT_TOP(0), RIGHT_TOP(1), LEFT_BOTTOM(2), RIGHT_BOTTOM(3);

	private final int value;

	IconLocation(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
