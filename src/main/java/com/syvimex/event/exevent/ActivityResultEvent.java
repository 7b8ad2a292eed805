/*
 * Carries the three arguments of the game activity's onActivityResult unchanged, so a platform's
 * handler can pass them to its SDK, as Facebook does with its CallbackManager.
 */
package com.syvimex.event.exevent;

import android.content.Intent;

import com.syvimex.event.Event;

/**
 * The game activity's onActivityResult, handed on to the platforms.
 */
public class ActivityResultEvent extends Event {
    private final int requestCode;
    private final int resultCode;
    /**
     * May be null when the finished activity returned no intent.
     */
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
