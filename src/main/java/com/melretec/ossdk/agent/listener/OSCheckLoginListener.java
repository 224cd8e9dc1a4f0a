package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

/**
 * Result of checking a stored login with the server.
 */
public interface OSCheckLoginListener {
    void checkSuccess(LoginRequest request);

    void checkFailed();
}
