/*
 * Reports a payment order's final status to the pay server, with the loading dialog switched off.
 * Caller-supplied parameters are added first and the user, app, channel and device fields last, so
 * those four win over any entry with the same name. Because the address contains
 * api/pay/update_order, HttpNetworkClient retries it once as GET after a timeout or I/O failure.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.entity.User;
import com.syvimex.utils.SyvimexString;

import java.util.Map;

public abstract class UpdateOrderRequest extends SyvimexRequest
{
    /**
     * The status is sent as decimal text, so SUCCESS goes out as "3".
     */
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
    public static final int SUCCESS = 3;
    
    public UpdateOrderRequest(final String orderID, final int status)
    {
        this(orderID, status, null);
    }
    
    public UpdateOrderRequest(final String orderID, final int status, final Map<String, String> params)
    {
        this.setRequestAddress(UserSession.getServerAddress("pay") + "/api/pay/update_order");
        this.addParam("syvimex_order_id", orderID);
        // Any int is accepted here. The value is not checked against the three constants.
        this.addParam("status", "" + status);
        if(params != null)
        {
            for(Map.Entry<String, String> entry : params.entrySet())
            {
                this.addParam(entry.getKey(), entry.getValue());
            }
        }
        // With the dialog off, the payment loading text set below shows only if a caller turns the
        // dialog back on.
        this.showProgressDialog = false;
        User user = GameController.getInstance().userSession.currentUser;
        // Without a current user, the server receives -1 as the user id.
        this.addParam("user_id", user == null ? "-1" : user.getUserId());
        this.addParam("app_id", GameController.getInstance().appId);
        this.addParam("channel_id", GameController.getInstance().channelId);
        this.addParam("udid", GameController.getInstance().deviceInfo.udid);
        this.loadingString = SyvimexString.network_loading_pay;
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result)
            {
                int errorCode = result.getCode();
                
                if(errorCode == NetworkCode.NO_ERROR)
                {
                    onUpdateOrderSuccess();
                }
                else
                {
                    // Every code other than NO_ERROR goes to onUpdateOrderFailed with both the
                    // code and its message.
                    onUpdateOrderFailed(errorCode, UserSession.getErrorMessage(errorCode));
                }
            }
        });
    }
    
    protected abstract void onUpdateOrderSuccess();
    protected abstract void onUpdateOrderFailed(int errorCode, String errorMessage);
    
}
