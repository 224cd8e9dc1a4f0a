package com.melretec.ossdk.agent.listener;

/**
 * Result of binding the logged-in account from the float menu.
 */
public interface OSBindingListener {
    void bindSuccess();

    /**
     * The failure reason arrives as text only; there is no code.
     */
    void bindFailed(String message);
}
