/* Stand-in for the Facebook SDK members that Facebook calls: FacebookSdk's set-up. A plain sign-in,
 * share and game-request service for one device user: each answer reaches its callback on the main
 * looper, after the caller has returned. The test hooks here choose that user and make the next
 * answer fail or be cancelled. */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public final class FacebookSdk {
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error";

    /** Test hooks: the id of the user signed in on this device, and how the next answer ends
     * (CANCEL, ERROR, or null for success). */
    public static volatile String deviceUserId = "3001";
    public static volatile String nextAnswer;

    private FacebookSdk() {
    }

    /** The stand-in signs in the device user whatever the app, so it keeps neither value. */
    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }

    /** Hands the callback its result, or the cancel or error that a test asked for. */
    public static <R> void answer(final FacebookCallback<R> callback, final R result) {
        final String outcome = nextAnswer;
        nextAnswer = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (CANCEL.equals(outcome)) {
                    callback.onCancel();
                } else if (ERROR.equals(outcome)) {
                    callback.onError(new FacebookException("Facebook answered an error"));
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** Test hook: forgets the shares and requests, and restores the defaults. */
    public static void reset() {
        deviceUserId = "3001";
        nextAnswer = null;
        ShareDialog.shared.clear();
        GameRequestDialog.sent.clear();
    }
}
