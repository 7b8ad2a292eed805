/*
 * Turns one InviteEvent into one of three calls; as a once handler, it answers a single invite and
 * is then dropped.
 */
package com.syvimex.event.handler;

import com.syvimex.event.Handle;
import com.syvimex.event.InviteEvent;

/**
 * Answers one invite: 0 success with the platform's answer, 2 cancel, any other failed.
 */
public abstract class InviteHandler implements OnceEventHandler {

    @Handle(InviteEvent.class)
    private void onInvite(InviteEvent event) {
        // Code 1, which InviteManager sends for an unknown platform name, falls to onInviteFailed.
        if (event.getCode() == 0) {
            onInviteSuccess(event.getData());
        } else if (event.getCode() == 2) {
            onUserCancel();
        } else {
            onInviteFailed();
        }
    }

    protected abstract void onUserCancel();

    protected abstract void onInviteSuccess(String data);

    protected abstract void onInviteFailed();
}
