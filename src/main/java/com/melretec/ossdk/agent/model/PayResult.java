/*
 * Public fields for a finished payment's goods id, platform order id and message.
 */
package com.melretec.ossdk.agent.model;

/**
 * A finished payment.
 */
public class PayResult {
    public String goodsId;
    public String platformOrderId;
    public String message;
}
