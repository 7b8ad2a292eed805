/*
 * Defines the payment entry point that a billing module implements, and gives it a price lookup
 * from the run config. requestPay takes a PaymentRequest describing the product, the amount and
 * the game account, and a PaymentHandler for the outcome. getPriceByProductId reads only the
 * prices map of GameController's config, so it answers without contacting any store.
 */
package com.syvimex.manager;

import android.app.Activity;

import com.syvimex.engine.controller.GameController;
import com.syvimex.event.handler.PaymentHandler;
import com.syvimex.utils.NotProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Payments; a billing module named in the settings extends it.
 */
public abstract class PaymentManager implements NotProguard {

    /**
     * The handler is a once handler for a single PaymentEvent, so each call needs its own.
     */
    public abstract void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

    /**
     * The prices of the settings, in the order asked; null when any id is unknown.
     */
    public ArrayList<String> getPriceByProductId(ArrayList<String> productIds) {
        // Read again on each call, so the prices follow the config GameController holds at that
        // time.
        Map<String, String> prices = GameController.getInstance().config.prices;
        ArrayList<String> result = new ArrayList<String>();
        for (String productId : productIds) {
            String price = prices.get(productId);
            // Example: ids [a, b] with prices {a: 0.99, b: 1.99} give [0.99, 1.99], while [a, c]
            // gives null rather than a partial list. An empty list gives an empty list.
            if (price == null) {
                return null;
            }
            result.add(price);
        }
        return result;
    }

    /**
     * A plain bean the game fills before requestPay; fields left unset stay null, the amounts 0
     * and the count 1.
     */
    public static class PaymentRequest implements NotProguard {
        private String productId;
        private String productName;
        private String productDescription;
        private String currency;
        private float amount;
        private float gameCoinAmount;
        private int count = 1;
        private String serverId;
        private String gameUserId;
        private String gameUsername;
        private String gameExtra;
        /**
         * Sent as extra_data; CreateOrderRequest reads it by reflection.
         */
        private HashMap<String, Object> extraMap;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductDescription() {
            return productDescription;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public float getGameCoinAmount() {
            return gameCoinAmount;
        }

        public void setGameCoinAmount(int gameCoinAmount) {
            this.gameCoinAmount = gameCoinAmount;
        }

        public int getCount() {
            return count;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getGameUserId() {
            return gameUserId;
        }

        public void setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
        }

        public String getGameUsername() {
            return gameUsername;
        }

        public void setGameUsername(String gameUsername) {
            this.gameUsername = gameUsername;
        }

        public String getGameExtra() {
            return gameExtra;
        }
    }
}
