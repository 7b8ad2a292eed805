/*
 * Requests a guest account from the user server's guest_login endpoint and passes the returned
 * credentials to onLoginSuccess with type USERTYPE_GUEST. The constructor first decides whether
 * the loading dialog shows, using the account manager's auto-login flag and stored user type.
 * Replies are parsed only on a success code. A parse failure or any error code ends in
 * onLoginFailed with a message.
 */
package com.syvimex.network;

import android.text.TextUtils;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.entity.User;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.SyvimexString;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 游客登录请求
 */
public abstract class GuestLoginRequest extends SyvimexRequest {

    public GuestLoginRequest() {
        // 设置请求地址
        setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/guest_login");

        // 设置属性，是否显示等待框
        if(GameController.getInstance().accountManager.isAutoLogin()) {
            enableProgressDialog(false);
        }
        String userType = GameController.getInstance().accountManager.getUserType();
        // This check runs after the auto-login one and can undo it. Auto-login with a stored type
        // "facebook" still shows the dialog, while a stored guest type or an empty type keeps the
        // earlier setting.
        if(!User.USERTYPE_GUEST.equals(userType) && !TextUtils.isEmpty(userType)) {
            enableProgressDialog(true);
            loadingString = SyvimexString.network_loading_login;
        }

        // 设置回调函数
        setResponse(new Response() {
            @Override
            public final void onResponse(Result result) {
                final int code = result.getCode();
                final JSONObject data = result.getData();

                if (code == NetworkCode.NO_ERROR) {
                    try {
                        // All five fields are required. If any is missing the exception is logged
                        // and the login fails.
                        String userId = data.getString("user_id");
                        String displayName = data.getString("display_name");
                        String token = data.getString("login_token");
                        String username = data.getString("username");
                        String password = data.getString("password");

                        // The username and password are taken from the response, since this
                        // request sends no credentials of its own.
                        onLoginSuccess(username, password, userId, displayName, token, User.USERTYPE_GUEST);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        onLoginFailed(UserSession.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    switch (result.getCode()) {
                        // This is the only error code with its own message; all others go through
                        // UserSession.getErrorMessage.
                        case NetworkCode.TP_NUMBER_ALREADY_BIND:
                            onLoginFailed(SyvimexString.tp_number_already_bind);
                            break;
                        default:
                            onLoginFailed(UserSession.getErrorMessage(code));
                    }
                }
            }

        });
    }

    protected abstract void onLoginFailed(String msg);

    protected abstract void onLoginSuccess(String username, String password, String userId, String displayName, String token, String userType);
}
