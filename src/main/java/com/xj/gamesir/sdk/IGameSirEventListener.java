package com.xj.gamesir.sdk;

/**
 * The game's listener for gamepad events; it is called on the main thread.
 */
public interface IGameSirEventListener {
    void onGamesirButtonEvent(ButtonEvent event);

    void onGamesirAxisEvent(AxisEvent event);

    void onGamesirCompositeButtonEvent(CompositeButtonEvent event);

    /**
     * state holds one of the codes listed on StateEvent.
     */
    void onGamesirStateEvent(StateEvent event);
}
