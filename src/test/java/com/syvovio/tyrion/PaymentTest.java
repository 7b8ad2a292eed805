/*
 * Drives the payment calls a game script makes and checks two things: the answer delivered for
 * each handle, and the request parameters the test server recorded for create_order and
 * update_order. An order that needs a user must call login() first; noUserIsTokenFailed depends on
 * a test starting with no user, in which case pay answers token_failed. pay() fixes every order
 * field, so recorded parameters can be compared against literals. The handle it takes selects
 * which answer(handle) receives the result.
 */
package com.syvovio.tyrion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvimex.HostTestCase;
import com.syvimex.R;
import com.syvimex.engine.SyvimexPlatform;
import com.syvimex.event.PaymentEvent;
import com.syvimex.event.handler.PaymentHandler;
import com.syvimex.manager.PaymentManager;

import java.util.Map;

import org.junit.Test;

public class PaymentTest extends HostTestCase {

    /**
     * Logs in through the quick-login button, waiting 300 ms first so the screen exists to click;
     * the tests take an answer starting with "10#" on handle 1 as a completed login.
     */
    private void login() {
        Platform.login(1);
        settle(300);
        click(R.id.syvimex_fast_login);
        assertTrue(answer(1).startsWith("10#"));
    }

    private void pay(int handle) {
        // Price 4.99 and 10 coins: paidOrderAnswersItsId expects these recorded as "4.99" and
        // "10.00", so the coin amount is sent with two decimals.
        Platform.pay("gem_10", "10 gems", "USD", "hero", "42", "s1", 4.99f, 10, handle);
    }

    @Test
    public void paidOrderAnswersItsId() {
        login();
        // Makes gem_10 purchasable before paying; without it the order stays unpaid and pay
        // answers failed, as the next test shows.
        server.completePurchase("gem_10");
        pay(2);
        String orderId = answer(2);
        // A paid order answers the server's order id ("SO" plus digits), and that same id must be
        // what was sent to update_order.
        assertTrue(orderId.matches("SO\\d+"));
        assertEquals(orderId, server.received("/api/pay/update_order").get(0).get("syvimex_order_id"));
        Map<String, String> order = server.received("/api/pay/create_order").get(0);
        assertEquals("4.99", order.get("amount"));
        assertEquals("10.00", order.get("game_coin_amount"));
        // Five fields joined into one string so a single assertion shows every mismatch;
        // payment_type must be "syvimex".
        assertEquals("gem_10 hero 42 s1 syvimex", order.get("product_id") + " " + order.get("game_user_name")
                + " " + order.get("game_user_id") + " " + order.get("server_id") + " " + order.get("payment_type"));
    }

    @Test
    public void unpaidOrderFailsAndServerDownIsServerError() {
        login();
        pay(2);
        assertEquals("failed", answer(2));
        server.stop();
        // Only the second pay sees the server down; finally restarts it so later tests find it
        // running even if the assertion throws.
        try {
            pay(3);
            assertEquals("server_error", answer(3));
        } finally {
            server.start();
        }
    }

    @Test
    public void noUserIsTokenFailed() {
        pay(2);
        assertEquals("token_failed", answer(2));
    }

    @Test
    public void pricesComeFromTheSettings() {
        // Prices are answered as an array in list order, gem_10 then gem_50 giving [0.99,4.99];
        // one unknown id (gem_0) fails the whole request rather than giving a shorter list.
        Platform.getAllCommodityInfo("gem_10,gem_50", 2);
        assertEquals("[0.99,4.99]", answer(2));
        Platform.getAllCommodityInfo("gem_10,gem_0", 3);
        assertEquals("failed", answer(3));
    }

    @Test
    public void boundGameUserFillsTheOrder() {
        Platform.bindGameUser("s1", "hero", "42");
        // Gives the binding time to apply before the order below reads it.
        settle(100);
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("gem_10");
        // The request names only the product, so server_id, user name and user id must come from
        // the bound game user; the handler is empty because only the recorded request is checked.
        SyvimexPlatform.getInstance().getPaymentManager().requestPay(game, request, new PaymentHandler() {
            protected void onPaymentSuccess(PaymentEvent event) {
            }

            protected void onUserCancel() {
            }

            protected void onPaymentFailed() {
            }

            protected void onUserTokenUnavailable() {
            }

            protected void onServerError() {
            }
        });
        // The order request goes out asynchronously, so this polls for up to about 10 s; if it
        // never arrives, get(0) below throws.
        for (int i = 0; i < 100 && server.received("/api/pay/create_order").isEmpty(); i++) {
            settle(100);
        }
        Map<String, String> order = server.received("/api/pay/create_order").get(0);
        assertEquals("s1 hero 42", order.get("server_id") + " " + order.get("game_user_name") + " " + order.get("game_user_id"));
    }
}
