package com.melretec.ossdk.agent.listener;

/**
 * Result of a logout.
 */
public interface OSLogoutListener {
    /**
     * These method names start with a capital, unlike the other listeners, so implementations must
     * match that spelling.
     */
    void LogoutSuccess();

    void LogoutFailed();
}
