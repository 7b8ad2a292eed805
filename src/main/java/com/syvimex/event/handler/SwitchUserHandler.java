package com.syvimex.event.handler;

import com.syvimex.entity.User;
import com.syvimex.event.Handle;
import com.syvimex.event.UserLoginEvent;

/**
 * Answers one account switch: code 0 is the new user, 1 a cancel, 3 the old user logged out, any
 * other a failure.
 */
public abstract class SwitchUserHandler implements OnceEventHandler {

    @Handle(UserLoginEvent.class)
    private void onUserLogin(UserLoginEvent event) {
        switch (event.getCode()) {
            case 0:
                onNewUserLogin(event.getUser());
                break;
            case 1:
                onUserCancel();
                break;
            case 3:
                onOldUserLogout(event.getUser());
                break;
            default:
                onLoginFailed();
                break;
        }
    }

    protected abstract void onNewUserLogin(User user);

    protected abstract void onOldUserLogout(User user);

    protected abstract void onUserCancel();

    protected abstract void onLoginFailed();
}
