/*
 * Checks how payment results turn into PaymentHandler callbacks and how product prices are looked
 * up. handlerMethodFor registers a new handler on the shared GameController event manager,
 * dispatches one PaymentEvent for order SO7, and reports which callback wrote the called field.
 * SyvimexPaymentManagerImpl.eventCode turns server return codes into event codes. Each code is
 * checked by the callback it selects.
 */
package com.syvimex.engine.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvimex.HostTestCase;
import com.syvimex.engine.controller.GameController;
import com.syvimex.event.PaymentEvent;
import com.syvimex.event.handler.PaymentHandler;
import com.syvimex.manager.PaymentManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SyvimexPaymentManagerImplTest extends HostTestCase {

    private String called;

    /**
     * Every handler this method registers writes the same shared called field, and the value
     * returned is whatever was written last during this dispatch.
     */
    private String handlerMethodFor(int event) {
        GameController.getInstance().eventManager.registerHandler(new PaymentHandler() {
            protected void onPaymentSuccess(PaymentEvent event) {
                called = "success " + event.getOrderId();
            }

            protected void onUserCancel() {
                called = "cancel";
            }

            protected void onPaymentFailed() {
                called = "failed";
            }

            protected void onUserTokenUnavailable() {
                called = "token";
            }

            protected void onServerError() {
                called = "server";
            }
        });
        GameController.getInstance().eventManager.dispatchEvent(new PaymentEvent(event, "SO7"));
        return called;
    }

    @Test
    public void serverAnswersMapToHandlerMethods() {
        assertEquals("success SO7", handlerMethodFor(0));
        assertEquals("cancel", handlerMethodFor(1));
        // Server code -16 selects onUserTokenUnavailable. Codes -10 and 1 through 6 select
        // onServerError. Codes -19033, -19032, -19034 and -5 select onPaymentFailed.
        assertEquals("token", handlerMethodFor(SyvimexPaymentManagerImpl.eventCode(-16)));
        for (int code : new int[] {-10, 1, 2, 3, 4, 5, 6}) {
            assertEquals("server", handlerMethodFor(SyvimexPaymentManagerImpl.eventCode(code)));
        }
        for (int code : new int[] {-19033, -19032, -19034, -5}) {
            assertEquals("failed", handlerMethodFor(SyvimexPaymentManagerImpl.eventCode(code)));
        }
    }

    @Test
    public void pricesFollowTheAskedOrderAndAnyUnknownIdIsNull() {
        PaymentManager prices = new SyvimexPaymentManagerImpl();
        // Prices come back in the order the ids were asked for, so gem_100 then gem_10 gives 9.99
        // then 0.99. A single unknown id, gem_0 here, makes the whole answer null.
        assertEquals(Arrays.asList("9.99", "0.99"), prices.getPriceByProductId(new ArrayList<String>(Arrays.asList("gem_100", "gem_10"))));
        assertNull(prices.getPriceByProductId(new ArrayList<String>(Arrays.asList("gem_10", "gem_0", "gem_50"))));
    }
}
