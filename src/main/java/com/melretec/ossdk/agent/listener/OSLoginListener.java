/*
 * Receives a login's outcome: the finished login, a failure message, or a cancel.
 */
package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

/**
 * Result of a login.
 */
public interface OSLoginListener {
    void osLoginSuccess(LoginRequest loginRequest);

    void osLoginFail(String message);

    void osLoginCancel();
}
