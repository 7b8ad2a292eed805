/*
 * Logs in with a third-party account, or links one when userAction is "bind", through the user
 * server. The constructor sets the third-party name, access token, optional extra data and, for
 * binding, the current user's credentials, then decides whether a loading dialog shows. On success
 * the reply's binding list replaces GameController's accountBindings. onLoginSuccess then receives
 * the user fields plus any third-party name and uid from extra_data. An abnormal account shows a
 * logout warning instead of any callback, and other codes go to onLoginFailed with a message.
 */
package com.syvimex.network;

import android.text.TextUtils;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.SyvimexString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ThirdPartyLoginRequest extends SyvimexRequest {
    public ThirdPartyLoginRequest(final String tpName, final String accessToken,
            final Map<String, String> extraDataMap, final String userAction) {
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/logintp");
        
        this.addParam("tp_name", tpName);
        // app_id and lang are already set by SyvimexRequest; putting them again replaces them with
        // the same values.
        this.addParam("app_id", GameController.getInstance().appId);
        this.addParam("lang", GameController.getInstance().language);
        this.addParam("access_token", accessToken);
        
        if (extraDataMap != null) {
            JSONObject extraDataJson = new JSONObject(extraDataMap);
            // The map travels as one JSON string. With a null map the key is left out.
            this.addParam("extra_data", extraDataJson.toString());
        }
        
        // Only the exact string "bind" sends credentials. A null or any other action logs in
        // without them.
        if ("bind".equals(userAction)) {
            
            // 原来已经登陆过的话，需要同时把原来用户信息带过去
            String loginToken = GameController.getInstance().accountManager.getLoginToken();
            String userId = GameController.getInstance().accountManager.getUserId();
            // is Guest or Third Party 
            if(TextUtils.isEmpty(loginToken) && TextUtils.isEmpty(userId)) 
            {
                // Tourist credentials replace the pair only when both the token and the id are
                // empty.
                loginToken = GameController.getInstance().accountManager.getTouristLoginToken();
                userId = GameController.getInstance().accountManager.getTouristUserId();
            }
            
            this.addParam("user_id", userId);
            this.addParam("login_token", loginToken);
        }
        
        this.addParam("channel_id", GameController.getInstance().channelId);
        // SyvimexRequest has already set these two keys too, so this replaces them.
        this.addParam("udid", GameController.getInstance().deviceInfo.udid);

        /**
         * 静默登录过程,不带loding等待框
         */
        if (GameController.getInstance().accountManager.isAutoLogin()) {
            // A later check overrides this. Any account whose type is not syvimex_guest gets the
            // dialog back, so only a guest auto login stays silent. A guest that is not
            // auto-logging-in keeps the default dialog.
            this.enableProgressDialog(false);
        }
        
        /**
         * 非游客账号时显示登录等待框
         */
        if (!"syvimex_guest".equals(GameController.getInstance().accountManager.getUserType())) {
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
                    // These use optString, so missing keys arrive as empty strings rather than
                    // failing the login.
                    String userId = data.optString("user_id");
                    String displayName = data.optString("display_name");
                    String loginToken = data.optString("login_token");
                    String extraTPName = null;
                    String extraTPUID = null;
                    // The bindings are stored before the callback runs. A missing binding_arr
                    // stores null.
                    JSONArray bindingArray = data.optJSONArray("binding_arr");
                    
                    //set binding array
                    GameController.getInstance().accountBindings = bindingArray;

                    JSONObject extraDataJson = data.optJSONObject("extra_data");
                    if (extraDataJson != null) {
                        // With the null fallback, a missing key gives null, as does a missing
                        // extra_data object.
                        extraTPName = extraDataJson.optString("tp_name", null);
                        extraTPUID = extraDataJson.optString("tp_uid", null);
                    }
                    
                    onLoginSuccess(userId, displayName, loginToken, extraTPName, extraTPUID);
                } else if (errorCode == NetworkCode.TP_NUMBER_ALREADY_BIND) {
                    // Failures pass the raw code along with the text, so callers can branch on the
                    // code.
                    onLoginFailed(errorCode, SyvimexString.bound_account_already);
                } else if (errorCode == NetworkCode.TP_TOKEN_INVALID) {
                    onLoginFailed(errorCode, SyvimexString.network_invalid_relogin);
                }else if (errorCode == NetworkCode.USER_ACCOUNT_ABNORMITY) {
                    /*
                     * 用户的账号存在异常
                     */
                    userAccountAbnormity();
                } else {
                    onLoginFailed(errorCode, UserSession.getErrorMessage(errorCode));
                }
            }
        });
    }
    
    protected abstract void onLoginSuccess(String userId, String displayName, String loginToken, String extraTPName, String extraTPUID);
    protected abstract void onLoginFailed(int errorCode, String errorMessage);
}
