/*
 * Sends a username, an encrypted password and an email to the user server's bind_email endpoint
 * and reports the outcome through two abstract callbacks that a subclass supplies. A success code
 * passes the requested email to onBindSuccess. Any other code becomes a user-facing message for
 * onBindFailed: four codes get their own strings and the rest are resolved by
 * UserSession.getErrorMessage.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.SyvimexString;

public abstract class BindEmailRequest extends SyvimexRequest {

    /**
     * 绑定邮箱请求构造函数
     * @param username
     * @param password
     * @param email
     */
    public BindEmailRequest(String username, String password, final String email) {
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/bind_email");
        addParam("username", username);
        // Only the password goes through UserSession.encryptPassword; the username and email are
        // sent as given.
        addParam("password", UserSession.encryptPassword(password));
        addParam("email", email);

        setResponse(new Response() {
            @Override
            public final void onResponse(Result result) {
                if (result.getCode() == NetworkCode.NO_ERROR) {
                    // The email comes from the constructor argument, and the response body is not
                    // read.
                    onBindSuccess(email);
                } else {
                    switch (result.getCode()) {
                        case NetworkCode.BOUND_EMAIL_ALREADY:
                            onBindFailed(SyvimexString.bound_email_already);
                            break;
                        case NetworkCode.EMAIL_FORMAT_INCORRECT:
                            onBindFailed(SyvimexString.email_format_incorrect);
                            break;
                        case NetworkCode.EMAIL_HAS_BEEN_BOUND:
                            onBindFailed(SyvimexString.network_email_has_been_bound);
                            break;
                        case NetworkCode.USERNAME_PASSWORD_ERROR:
                            onBindFailed(SyvimexString.network_login_password_incorrect);
                            break;
                        default:
                            onBindFailed(UserSession.getErrorMessage(result.getCode()));
                            break;
                    }
                }
            }
        });
    }

    protected abstract void onBindSuccess(String email);
    protected abstract void onBindFailed(String msg);
}
