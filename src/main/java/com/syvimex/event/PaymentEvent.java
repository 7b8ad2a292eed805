package com.syvimex.event;

/**
 * The outcome of one payment; the order id is the SDK's, set once the order exists.
 */
public class PaymentEvent extends Event {
    private final int code;
    private final String orderId;

    public PaymentEvent(int code, String orderId) {
        this.code = code;
        this.orderId = orderId;
    }

    public int getCode() {
        return code;
    }

    public String getOrderId() {
        return orderId;
    }
}
