/*
 * Logs a user back in with a stored user id and login token. The constructor turns the loading
 * dialog off for automatic logins, and on with login text for other non-guest accounts, then
 * installs a handler. A successful reply must carry user_id, display_name and login_token.
 * Together with user_type, the binding list, and any non-empty third-party name and uid from
 * extra_data, they go to onTokenLoginSuccess. Every failure calls onTokenLoginFailed without
 * arguments, except an abnormal account, which shows the logout warning instead.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.SyvimexString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenLoginRequest extends SyvimexRequest {
    public TokenLoginRequest(final String userId, final String loginToken) {
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/login_with_token");

        this.addParam("user_id", userId);
        this.addParam("login_token", loginToken);

        /*
         * 静默登录过程
         */
        if (GameController.getInstance().accountManager.isAutoLogin()) {
            // When auto login is off and the account is a guest, neither branch runs, and the
            // SyvimexRequest default leaves the dialog on.
            this.enableProgressDialog(false);
        }
        /*
         * 非游客账号时显示登录等待框
         */
        if (!GameController.getInstance().accountManager.isAutoLogin()
                && !"syvimex_guest".equals(GameController.getInstance().accountManager.getUserType())) {
            // Skipped in a silent login, so the check above keeps the dialog off for every account.
            this.enableProgressDialog(true);
            // This replaces the default loading text with the login text.
            loadingString = SyvimexString.network_loading_login;
        }

        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int errorCode = result.getCode();
                JSONObject data = result.getData();
                if (errorCode == NetworkCode.NO_ERROR) {
                    try {
                        // getString throws when any of these three keys is missing. The catch then
                        // logs the exception and the token login fails.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String loginToken = data.getString("login_token");

                        String bindingThirdPartyName = null;
                        String bindingThirdPartyUID = null;
                        // Unlike the three keys above, this one is optional. A missing user_type
                        // gives an empty string.
                        String userType = data.optString("user_type");

                        JSONArray bindingArray = data.optJSONArray("binding_arr");
                        
                        // The bindings are stored before the callback. A missing binding_arr
                        // stores null.
                        GameController.getInstance().accountBindings = bindingArray;

                        JSONObject extraDataJson = data.optJSONObject("extra_data");
                        if (extraDataJson != null) {
                            String tempThirdPartyName = extraDataJson.optString("tp_name", null);
                            String tempThirdPartyUID = extraDataJson.optString("tp_uid", null);
                            // Empty strings count as absent. For example, tp_name "" leaves
                            // bindingThirdPartyName null.
                            if (UserSession.isNotEmpty(tempThirdPartyName)) {
                                bindingThirdPartyName = tempThirdPartyName;
                            }
                            if (UserSession.isNotEmpty(tempThirdPartyUID)) {
                                bindingThirdPartyUID = tempThirdPartyUID;
                            }
                        }

                        onTokenLoginSuccess(userId, displayName, loginToken, bindingThirdPartyName, bindingThirdPartyUID, userType);

                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        onTokenLoginFailed();
                    }
                } else if (errorCode == NetworkCode.USERNAME_PASSWORD_ERROR) {
                    // A rejected token fails the same way as every other error, with no message
                    // passed on.
                    onTokenLoginFailed();
                }else if (errorCode == NetworkCode.USER_ACCOUNT_ABNORMITY) {
                    /*
                     * 用户的账号存在异常
                     */
                    userAccountAbnormity();
                } else {
                    UserSession.getErrorMessage(errorCode);
                    onTokenLoginFailed();
                }
            }
        });
    }

    protected abstract void onTokenLoginSuccess(String userId, String displayName, String loginToken,
            String bindingThirdPartyName, String bindingThirdPartyUID, String userType);

    protected abstract void onTokenLoginFailed();

}
