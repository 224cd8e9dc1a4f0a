package com.xj.gamesir.sdk.model;

/**
 * The pad's buttons, each a single bit, so a set of pressed buttons is their OR. The values are
 * the codes of the key-map and the Bluetooth packets' button slots; C takes the packets' 17th
 * slot and Z the first bit no other code uses.
 */
public enum GamesirButton {
    BUTTON_UP(1), BUTTON_DOWN(2), BUTTON_LEFT(4), BUTTON_RIGHT(8),
    BUTTON_SELECT(16), BUTTON_START(32),
    BUTTON_A(64), BUTTON_B(128), BUTTON_X(256), BUTTON_Y(512),
    BUTTON_L1(1024), BUTTON_R1(2048), BUTTON_L2(4096), BUTTON_R2(8192),
    BUTTON_THUMBL(16384), BUTTON_THUMBR(32768),
    /**
     * Z is bit 19 because bits 17 and 18 (131072, 262144) are the whole-stick codes of
     * GameSirButtonCode.
     */
    BUTTON_C(65536), BUTTON_Z(524288);

    private final int value;

    GamesirButton(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
