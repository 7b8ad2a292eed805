/*
 * Runs one payment as two chained requests: an order is created, and only when that succeeds is
 * the order updated as paid. The handler passed in is registered on eventManager first and learns
 * the outcome from one PaymentEvent. Blank server id, game user id and game username in the
 * request are filled from the game user bound earlier, if any. Success posts code 0 with the order
 * id. Failures post eventCode's mapping, with no order id when the order was never created.
 */
package com.syvimex.engine.manager.impl;

import android.app.Activity;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.event.PaymentEvent;
import com.syvimex.event.handler.PaymentHandler;
import com.syvimex.manager.PaymentManager;
import com.syvimex.manager.UserManager;
import com.syvimex.network.CreateOrderRequest;
import com.syvimex.network.NetworkCode;
import com.syvimex.network.UpdateOrderRequest;

import org.json.JSONObject;

/**
 * Creates the order, then reports it paid to the pay server, whose verification decides.
 */
public class SyvimexPaymentManagerImpl extends PaymentManager {

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        final GameController controller = GameController.getInstance();
        controller.eventManager.registerHandler(handler);
        UserManager.GameUserInfo gameUser = controller.userSession.gameUserInfo;
        if (gameUser != null) {
            // Only blank fields are filled, so values the caller set win over the bound game user.
            if (!UserSession.isNotEmpty(request.getServerId())) {
                request.setServerId(gameUser.getServerId());
            }
            if (!UserSession.isNotEmpty(request.getGameUserId())) {
                request.setGameUserId(gameUser.getUserId());
            }
            if (!UserSession.isNotEmpty(request.getGameUsername())) {
                request.setGameUsername(gameUser.getUsername());
            }
        }
        new CreateOrderRequest("syvimex", request) {
            @Override
            protected void onCreateOrderSuccess(final String syvimexOrderId, JSONObject extJSONObject) {
                // The update names the order just created; it never runs after a failed create.
                new UpdateOrderRequest(syvimexOrderId, UpdateOrderRequest.SUCCESS) {
                    @Override
                    protected void onUpdateOrderSuccess() {
                        controller.eventManager.dispatchEvent(new PaymentEvent(0, syvimexOrderId));
                    }

                    @Override
                    protected void onUpdateOrderFailed(int errorCode, String errorMessage) {
                        controller.eventManager.dispatchEvent(new PaymentEvent(eventCode(errorCode), syvimexOrderId));
                    }
                }.connect();
            }

            @Override
            protected void onCreateOrderFailed(int errCode, String msg) {
                controller.eventManager.dispatchEvent(new PaymentEvent(eventCode(errCode), null));
            }
        }.connect();
    }

    /**
     * -16 is an unavailable token, the client's network codes and the server's own failure a
     * server error, any other answer a failed payment.
     */
    static int eventCode(int errorCode) {
        if (errorCode == NetworkCode.TOKEN_INVALID) {
            return 3;
        }
        // Positive codes and SERVER_ERROR give 4, so 500 maps to 4, while a negative code other
        // than these two gives 2.
        if (errorCode > 0 || errorCode == NetworkCode.SERVER_ERROR) {
            return 4;
        }
        return 2;
    }
}
