package com.syvimex.event;

/**
 * The outcome of an invite, coded as a share's; handlers of ShareEvent do not receive it.
 */
public class InviteEvent extends ShareEvent {

    public InviteEvent(int code, String data) {
        super(code, data);
    }
}
