/*
 * Sends a delete-user call for a third-party account to the user server and turns the reply into
 * one of two abstract callbacks. The constructor sets the target address, the third-party name,
 * optional extra data as one JSON string and the current credentials, then installs a response
 * handler. On success the server's binding list replaces GameController's accountBindings before
 * onDeleteUserSuccess runs. Three known error codes map to fixed messages, and every other code
 * goes through UserSession.getErrorMessage.
 */
package com.syvimex.network;

import android.text.TextUtils;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.SyvimexString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DeleteUserRequest extends SyvimexRequest {
    public DeleteUserRequest(final String tpName, final Map<String, String> extraDataMap) {
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/delete_user");

        this.addParam("tp_name", tpName);
        this.addParam("app_id", GameController.getInstance().appId);

        if (extraDataMap != null) {
            JSONObject extraDataJson = new JSONObject(extraDataMap);
            // The whole map travels as a single JSON-encoded string under one key. With a null map
            // the key is left out.
            this.addParam("extra_data", extraDataJson.toString());
        }
        // 登陆前的用户信息
        String loginToken = GameController.getInstance().accountManager.getLoginToken();
        String userId = GameController.getInstance().accountManager.getUserId();
        // is Guest or Third Party
        if (TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) {
            // Tourist credentials are used only when both the login token and the user id are
            // empty. If just one of them is set, the pair is sent as it is.
            loginToken = GameController.getInstance().accountManager.getTouristLoginToken();
            userId = GameController.getInstance().accountManager.getTouristUserId();
        }
        this.addParam("user_id", userId);
        this.addParam("login_token", loginToken);
        this.addParam("channel_id", GameController.getInstance().channelId);

        /**
         * 非游客账号时显示等待框
         */
        if (!"syvimex_guest".equals(GameController.getInstance().accountManager.getUserType())) {
            this.enableProgressDialog(true);
            loadingString = SyvimexString.network_loading_loading;
        }
        
        // This goes through SyvimexRequest.setResponse, so this handler becomes the real response,
        // which runs after any backup-host retry has finished.
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int errorCode = result.getCode();
                JSONObject data = result.getData();

                if (errorCode == NetworkCode.NO_ERROR) {
                    // These values come from optString, so a missing user_id or del_id arrives as
                    // an empty string rather than throwing.
                    String userId = data.optString("user_id");
                    // The bindings are stored before the success callback, so code in
                    // onDeleteUserSuccess already sees them. A missing binding_arr stores null.
                    JSONArray bindingArray = data.optJSONArray("binding_arr");
                    String delThirdPartyID = data.optString("del_id");
                    // set binding array
                    GameController.getInstance().accountBindings = bindingArray;

                    onDeleteUserSuccess(userId, delThirdPartyID);
                } else if (errorCode == NetworkCode.TP_NUMBER_ALREADY_BIND) {
                    // Each of these three codes gets a fixed message. Any other non-zero code
                    // falls through to the generic lookup.
                    onDeleteUserFailed(SyvimexString.bound_account_already);
                } else if (errorCode == NetworkCode.TP_TOKEN_INVALID) {
                    onDeleteUserFailed(SyvimexString.network_invalid_relogin);
                } else if (errorCode == NetworkCode.MAIN_ACCOUNT_NO_UNBIND) {
                    onDeleteUserFailed(SyvimexString.main_account_no_unbind);
                } else {
                    onDeleteUserFailed(UserSession.getErrorMessage(errorCode));
                }
            }
        });
    }

    protected abstract void onDeleteUserSuccess(String userId, String delThirdPartyID);

    protected abstract void onDeleteUserFailed(String errorMessage);
}
