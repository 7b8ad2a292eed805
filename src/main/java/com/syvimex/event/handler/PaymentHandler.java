/*
 * Maps the code of one PaymentEvent to one abstract method; as a once handler, it is removed by
 * the event manager after that event.
 */
package com.syvimex.event.handler;

import com.syvimex.event.Handle;
import com.syvimex.event.PaymentEvent;

/**
 * Answers one payment: 0 paid, 1 cancel, 3 token unavailable, 4 server error, any other failed.
 */
public abstract class PaymentHandler implements OnceEventHandler {

    @Handle(PaymentEvent.class)
    private void onPayment(PaymentEvent event) {
        // Code 2 and any unknown code land in onPaymentFailed. Only the success call receives the
        // event itself, so only it can read the order id.
        switch (event.getCode()) {
            case 0:
                onPaymentSuccess(event);
                break;
            case 1:
                onUserCancel();
                break;
            case 3:
                onUserTokenUnavailable();
                break;
            case 4:
                onServerError();
                break;
            default:
                onPaymentFailed();
                break;
        }
    }

    protected abstract void onPaymentSuccess(PaymentEvent event);

    protected abstract void onUserCancel();

    protected abstract void onPaymentFailed();

    protected abstract void onUserTokenUnavailable();

    protected abstract void onServerError();
}
