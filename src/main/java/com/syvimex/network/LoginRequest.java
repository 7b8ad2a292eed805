/*
 * Logs in at the user server's login endpoint with a username and a password passed through
 * UserSession.encryptPassword. On a success code it reads the user id, display name, token, user
 * type and bindings, and stores the bindings on GameController. It then calls onLoginSuccess with
 * the raw username and password the caller gave. A wrong password, an abnormal account and other
 * error codes take separate paths; the abnormal account goes to the inherited userAccountAbnormity
 * instead of onLoginFailed.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.entity.User;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.SyvimexString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录请求
 */
public abstract class LoginRequest extends SyvimexRequest {

    /**
     * 登录请求构造函数
     *
     * @param username
     * @param password
     */
    public LoginRequest(final String username, final String password) {
        // 设置请求地址
        setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/login");
        // 添加请求参数
        addParam("username", username);
        addParam("password", UserSession.encryptPassword(password));

        if(GameController.getInstance().accountManager.isAutoLogin() ) {
            enableProgressDialog(false);
        }

        // 如果当前是游客帐号登录，就不显示等待界面
        if(!User.USERTYPE_GUEST.equals(GameController.getInstance().accountManager.getUserType())) {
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
                        // Only user_id is required. The optString calls give an empty string for a
                        // missing display name, token or user type, so the login still reaches
                        // onLoginSuccess.
                        String uid = data.getString("user_id");
                        String displayName = data.optString("display_name");
                        String token = data.optString("login_token");
                        String userType = data.optString("user_type");
                        JSONArray bindingArr;
                        bindingArr = data.optJSONArray("binding_arr");
                        GameController.getInstance().accountBindings = bindingArr;

                        DebugLog.info("LoginRequest userType = " + userType);
                        onLoginSuccess(username, password, uid, displayName, token, userType);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                        // The failure carries PARSE_JSON_ERROR as its status as well as in its
                        // message.
                        onLoginFailed(NetworkCode.PARSE_JSON_ERROR, UserSession.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                } else {
                    switch (result.getCode()) {
                        case NetworkCode.USERNAME_PASSWORD_ERROR:
                            onLoginFailed(code, SyvimexString.network_login_password_incorrect);
                            break;
                        case NetworkCode.USER_ACCOUNT_ABNORMITY:
                            // This is the only error code that skips onLoginFailed.
                            userAccountAbnormity();
                            break;
                        default:
                            onLoginFailed(code, UserSession.getErrorMessage(code));
                            break;
                    }
                }
            }

        });
    }

    protected abstract void onLoginSuccess(String username, String password, String uid, String displayName, String token, String userType);

    protected abstract void onLoginFailed(int status, String msg);

}
