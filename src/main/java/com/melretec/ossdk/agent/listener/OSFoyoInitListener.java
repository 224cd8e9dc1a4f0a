package com.melretec.ossdk.agent.listener;

/**
 * Told when SDK init has succeeded.
 */
public interface OSFoyoInitListener {
    void onSuccess();
}
