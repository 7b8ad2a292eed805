/*
 * Builds a create_order request to the pay server from a PaymentManager.PaymentRequest, the chosen
 * payment type, and the logged-in user's id and token. Product, amount and game-user fields are
 * copied as parameters. The request's private extraMap is read by reflection and sent as JSON. The
 * server's reply becomes either onCreateOrderSuccess with the new order id or onCreateOrderFailed
 * with a code and message. The two constructor arguments are also kept in protected fields for
 * subclasses.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.entity.User;
import com.syvimex.manager.PaymentManager;
import com.syvimex.utils.DebugLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends SyvimexRequest{

    protected String paymentType;

    protected PaymentManager.PaymentRequest paymentRequest;

    public CreateOrderRequest(final String paymentType, final PaymentManager.PaymentRequest paymentRequest){
        this.paymentType = paymentType;
        this.paymentRequest = paymentRequest;

        this.setRequestAddress(UserSession.getServerAddress("pay") + "/api/pay/create_order");

        addParam("product_id", paymentRequest.getProductId());
        addParam("product_name", paymentRequest.getProductName());
        addParam("product_description", paymentRequest.getProductDescription());
        addParam("currency", paymentRequest.getCurrency());
        // Both amounts go through formatFloat, so the server receives two decimals with a dot
        // separator.
        addParam("amount", formatFloat(paymentRequest.getAmount()));
        addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
        addParam("count", paymentRequest.getCount() + "");
        addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());

        // 通过反射拿到 PaymentRequest 的 extraMap 数据
        try {
            // extraMap is found by its declared field name. If the field is missing, cannot be
            // read or is not a HashMap, the exception is logged, extra_data is left out, and the
            // order request still goes ahead.
            final Field f = PaymentManager.PaymentRequest.class.getDeclaredField("extraMap");
            f.setAccessible(true);
            final HashMap<String, Object> extraMap = (HashMap<String, Object>)f.get(paymentRequest);
            if (extraMap != null) {
                // The map is serialized as a JSON object string, e.g. {"level":3} for a single
                // entry.
                final JSONObject object = new JSONObject(extraMap);
                addParam("extra_data", object.toString());
            }
        }catch (Exception e){
            DebugLog.error("CreateOrderRequest", "Cannot get extraMap field.");
            DebugLog.logException(e);
        }

        if (paymentRequest.getGameExtra() != null) {
            addParam("game_extra", paymentRequest.getGameExtra());
        }

        addParam("payment_type", paymentType);

        final User usr = GameController.getInstance().userSession.currentUser;
        // With no logged-in user, user_id is sent as "-1" rather than left out.
        addParam("user_id", usr == null ? "-1" : usr.getUserId());
        addParam("login_token", GameController.getInstance().userSession.loginToken);

        this.setResponse(new Response() {

            @Override
            public final void onResponse(Result result) {
                if (result.getCode() == NetworkCode.NO_ERROR) {
                    final JSONObject responseObj = result.getData();
                    try {
                        // syvimex_order_id is required; if it is missing the JSONException is
                        // logged and neither callback runs. extra_data is optional and reaches the
                        // callback as null when absent.
                        final String syvimexOrderId = responseObj.getString("syvimex_order_id");
                        final JSONObject extraData = responseObj.optJSONObject("extra_data");
                        onCreateOrderSuccess(syvimexOrderId, extraData);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                } else {
                    onCreateOrderFailed(result.getCode(), UserSession.getErrorMessage(result.getCode()));
                }
            }

        });
    }

    private String formatFloat(float f){
        // Locale.US keeps a decimal point whatever the device locale, and %.2f rounds half up to
        // two places, e.g. 4.999f becomes "5.00" and 0.5f becomes "0.50".
        return String.format(Locale.US,"%.2f", f);
    }

    protected abstract void onCreateOrderFailed(int errCode, String msg);

    protected abstract void onCreateOrderSuccess(String syvimexOrderId, JSONObject extJSONObject);
}
