/*
 * Carries one press or release of a combination to the listener as a mutable bean: the
 * combination's name, when it happened, the action and the pad number.
 */
package com.xj.gamesir.sdk;

/**
 * A registered button combination was pressed (action 0) or released (action 1).
 */
public class CompositeButtonEvent {
    /**
     * The listener can tell combinations apart only by this name, so it must match the name the
     * combination was registered under.
     */
    private String compositeName;
    private long eventTime;
    private int action;
    private int gamepadIndex;

    public String getCompositeName() {
        return compositeName;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }
}
