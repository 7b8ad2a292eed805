/*
 * Maps the code of one ShareEvent to a callback; as a once handler, it is removed after that
 * event.
 */
package com.syvimex.event.handler;

import com.syvimex.event.Handle;
import com.syvimex.event.ShareEvent;

/**
 * Answers one share: 0 success with the platform's answer, 1 failed, 2 cancel, 3 no such
 * platform, 4 platform not enabled.
 */
public abstract class ShareHandler implements OnceEventHandler {

    @Handle(ShareEvent.class)
    private void onShare(ShareEvent event) {
        // Code 1 has no case and reaches onShareFailed through default. Codes 3 and 4 come from
        // ShareManager when no enabled platform has the given name.
        switch (event.getCode()) {
            case 0:
                onShareSuccess(event.getData());
                break;
            case 2:
                onUserCancel();
                break;
            case 3:
                onPlatformNotSupport();
                break;
            case 4:
                onPlatformDisabled();
                break;
            default:
                onShareFailed();
                break;
        }
    }

    protected abstract void onUserCancel();

    protected abstract void onShareSuccess(String data);

    protected abstract void onShareFailed();

    protected abstract void onPlatformNotSupport();

    protected abstract void onPlatformDisabled();
}
