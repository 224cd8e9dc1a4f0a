/*
 * Result callback reporting plain success, or failure with a numeric code and message.
 */
package com.melretec.ossdk.agent.listener;

public interface OSResultListener {
    void onSuccess();
    void onFailed(int code, String message);
}
