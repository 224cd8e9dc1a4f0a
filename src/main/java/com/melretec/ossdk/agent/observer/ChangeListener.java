package com.melretec.ossdk.agent.observer;

/**
 * Told when the saved accounts changed.
 */
public interface ChangeListener {
    /**
     * Called on the thread that calls notifyListeners, in the order listeners were added.
     */
    void onChanged();
}
