/*
 * Registers a new account on the user server from a username, a password and an optional email.
 * The handler calls onRegisterSuccess once the reply contains a user_id, passing back the same
 * three values the constructor got rather than values from the reply. A duplicate username and an
 * already-bound email get specific messages. Every other code uses UserSession.getErrorMessage.
 */
package com.syvimex.network;

import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.SyvimexString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterRequest extends SyvimexRequest
{
    public RegisterRequest(final String username, final String password, final String email)
    {
        // Set Request Path
        this.setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/register");
        // Add Request Parameters
        this.addParam("username", username);
        this.addParam("password", password);
        // A null or empty email is left out of the request, but the original value is still passed
        // to onRegisterSuccess.
        if(UserSession.isNotEmpty(email))
        {
            this.addParam("email", email);
        }
        // Set Response
        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result)
            {
                int code = result.getCode();
                JSONObject data = result.getData();
                
                if(code == NetworkCode.NO_ERROR)
                {
                    try
                    {
                        // Only checks that "user_id" exists. getString throws otherwise, and the
                        // registration then fails.
                        data.getString("user_id");
                        // The arguments are the constructor's own values, not anything returned by
                        // the server.
                        onRegisterSuccess(username, password, email);
                    }
                    catch (JSONException e)
                    {
                        DebugLog.logException(e);
                        // A missing user_id is reported with the same text as a reply that could
                        // not be parsed.
                        onRegisterFailed(UserSession.getErrorMessage(NetworkCode.PARSE_JSON_ERROR));
                    }
                }
                else if(code == NetworkCode.USERNAME_EXISTS)
                {
                    onRegisterFailed(SyvimexString.network_register_username_exists);
                }
                else if(code == NetworkCode.EMAIL_HAS_BEEN_BOUND)
                {
                    onRegisterFailed(SyvimexString.network_email_has_been_bound);
                }
                else
                {
                    onRegisterFailed(UserSession.getErrorMessage(code));
                }
            }
        });
    }

    protected abstract void onRegisterSuccess(String username, String password, String email);
    protected abstract void onRegisterFailed(String message);
}
