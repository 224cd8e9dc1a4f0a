/*
 * Lists four pad slots, each paired with its number from 1 to 4, which value() returns.
 */
package com.xj.gamesir.sdk.model;

/**
 * A pad number, from 1.
 */
public enum GamePadIndex {
    GAMEPAD1(1), GAMEPAD2(2), GAMEPAD3(3), GAMEPAD4(4);

    private final int value;

    GamePadIndex(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
