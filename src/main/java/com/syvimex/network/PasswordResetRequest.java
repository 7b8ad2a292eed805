/*
 * Asks the user server to start a password reset for an email address and reports the outcome
 * through two abstract callbacks. An unregistered email gets its own message, and every other code
 * goes through UserSession.getErrorMessage.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.SyvimexString;

public abstract class PasswordResetRequest extends SyvimexRequest
{
    public PasswordResetRequest(String email)
    {
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/password_reset");
        
        // The email is sent as given. Unlike registration, an empty value is not left out here.
        this.addParam("email", email);
        
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result)
            {
                int code = result.getCode();
                if(code == NetworkCode.NO_ERROR)
                {
                    // Success carries no data, so nothing from the reply is read.
                    onPasswordResetSuccess();
                }
                else if(code == NetworkCode.EMAIL_NOT_REGISTERED)
                {
                    onPasswordResetFailed(SyvimexString.network_email_not_exists);
                }
                else
                {
                    onPasswordResetFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }
    
    protected abstract void onPasswordResetSuccess();
    protected abstract void onPasswordResetFailed(String message);
}
