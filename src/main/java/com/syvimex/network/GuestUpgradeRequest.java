/*
 * Turns a guest account into a regular one through the user server's guest_upgrade endpoint,
 * sending a username, password and email along with a third-party user id and token. On a success
 * code it stores the returned account bindings on GameController. It then calls onUpgradeSuccess
 * with the caller's username and password plus the server's id, name and token. Error codes map to
 * specific messages for onUpgradeFailed, except an abnormal account, which goes to the inherited
 * userAccountAbnormity handler instead.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.entity.User;
import com.syvimex.utils.SyvimexString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends SyvimexRequest {

    public GuestUpgradeRequest(final String username, final String password, final String email,
                               final String thirdPlatformToken, final String thirdPlatformUserId) {
        setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/guest_upgrade");

        addParam("username", username);
        addParam("password", password);
        addParam("email", email);
        // The third-party user id and token are sent under the same user_id and login_token names
        // that the order request uses for the account's own id and token.
        addParam("user_id", thirdPlatformUserId);
        addParam("login_token", thirdPlatformToken);

        // Only the loading text is set here; whether the dialog shows is left as the base class
        // has it.
        loadingString = SyvimexString.network_loading_login;

        setResponse(new Response() {
            @Override
            public final void onResponse(Result result) {
                final int code = result.getCode();
                final JSONObject data = result.getData();

                if (code == NetworkCode.NO_ERROR) {
                    try {
                        // user_id, display_name and login_token are required; a missing one prints
                        // the stack trace and the upgrade fails.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String token = data.getString("login_token");

                        JSONArray bindingArr = data.optJSONArray("binding_arr");
                        // optJSONArray yields null when binding_arr is absent, so the stored
                        // bindings can become null. They are written before the callback runs, so
                        // onUpgradeSuccess can read them.
                        GameController.getInstance().accountBindings = bindingArr;

                        // An upgraded account is always reported as USERTYPE_SYVIMEX.
                        onUpgradeSuccess(username, password, userId, displayName, token, User.USERTYPE_SYVIMEX);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onUpgradeFailed(UserSession.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    switch (result.getCode()) {
                        case NetworkCode.SYVIMEX_ERROR_ALREADY_IS_FORMAL_USER:
                            onUpgradeFailed(SyvimexString.alreay_upgrade);
                            break;
                        case NetworkCode.TP_NUMBER_ALREADY_BIND:
                            onUpgradeFailed(SyvimexString.bound_account_already);
                            break;
                        case NetworkCode.EMAIL_HAS_BEEN_BOUND:
                            onUpgradeFailed(SyvimexString.network_email_has_been_bound);
                            break;
                        case NetworkCode.USERNAME_EXISTS:
                            onUpgradeFailed(SyvimexString.network_register_username_exists);
                            break;
                        case NetworkCode.USER_ACCOUNT_ABNORMITY:
                            // No onUpgradeFailed follows for this code; the inherited handler
                            // alone deals with it.
                            userAccountAbnormity();
                            break;
                        // TOKEN_INVALID gets the same generic message as the default branch.
                        case NetworkCode.TOKEN_INVALID:
                            onUpgradeFailed(UserSession.getErrorMessage(result.getCode()));
                            break;
                        default:
                            onUpgradeFailed(UserSession.getErrorMessage(result.getCode()));
                    }
                }
            }
        });
    }

    protected abstract void onUpgradeSuccess(String username, String password,
                                          String userId, String displayname, String token, String userType);

    protected abstract void onUpgradeFailed(String msg);
}
