package com.xj.gamesir.sdk;

/**
 * A button went down (action 0) or up (action 1); keyCode is a GamesirButton value or, with key
 * mapping, the code it is mapped to.
 */
public class ButtonEvent {
    /**
     * Same values as KeyEvent.ACTION_DOWN (0) and KeyEvent.ACTION_UP (1); nothing here checks the
     * range.
     */
    private int action;
    private int keyCode;
    private int gamepadIndex;
    private long eventTime;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
