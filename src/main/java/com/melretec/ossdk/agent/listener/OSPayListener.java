package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.PayResult;

/**
 * Result of a payment: success, a status or error message, or a cancel.
 */
public interface OSPayListener {
    void onSuccess(PayResult result);

    void onGpStatus(String message);

    void onCancel();
}
