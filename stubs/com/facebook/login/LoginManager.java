/* Stand-in for the Facebook SDK members that Facebook calls: LoginManager's sign-in, which hands the
 * device user's token to the registered callback. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = FacebookSdk.deviceUserId;
        FacebookSdk.answer(callback, new LoginResult(new AccessToken("fb." + userId, userId)));
    }

    /** The stand-in keeps no session between sign-ins, so there is nothing to forget. */
    public void logOut() {
    }
}
