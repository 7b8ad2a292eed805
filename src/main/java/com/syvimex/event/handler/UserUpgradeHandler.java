/*
 * Maps one UserUpgradeEvent code to a callback, for binds and unbinds alike, and is removed after
 * that one event.
 */
package com.syvimex.event.handler;

import com.syvimex.entity.User;
import com.syvimex.event.Handle;
import com.syvimex.event.UserUpgradeEvent;

/**
 * Answers one upgrade: 0 upgraded or bound, 1 cancel, 2 failed, 3 unbound, 4 unbind failed.
 */
public abstract class UserUpgradeHandler implements OnceEventHandler {

    @Handle(UserUpgradeEvent.class)
    private void onUserUpgrade(UserUpgradeEvent event) {
        // Code 2, which Facebook sends for a failed bind, and any unknown code go to
        // onUpgradeFailed. The user is passed only for codes 0 and 3, the codes that carry one.
        switch (event.getCode()) {
            case 0:
                onUpgradeSuccess(event.getUser());
                break;
            case 1:
                onUserCancel();
                break;
            case 3:
                onUnbindSuccess(event.getUser());
                break;
            case 4:
                onUnbindFaild();
                break;
            default:
                onUpgradeFailed();
                break;
        }
    }

    protected abstract void onUpgradeSuccess(User user);

    protected abstract void onUserCancel();

    protected abstract void onUpgradeFailed();

    protected abstract void onUnbindSuccess(User user);

    protected abstract void onUnbindFaild();
}
