package com.valvira.panqq;

/**
 * Receives send, receipt and delivery events, each with message id, text and status.
 */
public interface MessageCallback {
    void onDelivered(String msgId, String text, int status);
    void onReceive(String msgId, String text, int status);
    void onSend(String msgId, String text, int status);
}
