package com.syvimex.event.handler;

import com.syvimex.entity.User;
import com.syvimex.event.Handle;
import com.syvimex.event.UserLoginEvent;

/**
 * Answers one login: code 0 is a success with the user, 1 a user cancel, any other a failure.
 */
public abstract class UserLoginHandler implements OnceEventHandler {

    @Handle(UserLoginEvent.class)
    private void onUserLogin(UserLoginEvent event) {
        if (event.getCode() == 0) {
            onLoginSuccess(event.getUser());
        } else if (event.getCode() == 1) {
            onUserCancel();
        } else {
            onLoginFailed();
        }
    }

    protected abstract void onLoginSuccess(User user);

    protected abstract void onUserCancel();

    protected abstract void onLoginFailed();
}
