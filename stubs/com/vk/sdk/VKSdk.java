/* Stand-in for the VK SDK members that VK calls: initialize, authorize and logout. A plain sign-in
 * service for one device user: authorize hands that user's token (or a denial a test asked for) to
 * the listener on the main looper, after the caller has returned. */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;

public final class VKSdk {
    /** Test hook: the id of the user signed in on this device. */
    public static volatile String deviceUserId = "1001";
    /** Test hook: when set, the next authorization is denied with this error. */
    public static volatile VKError denyNext;

    private static volatile VKSdkListener listener;
    private static volatile String appId;
    private static volatile VKAccessToken currentToken;

    private VKSdk() {
    }

    public static void initialize(VKSdkListener sdkListener, String vkAppId) {
        listener = sdkListener;
        appId = vkAppId;
    }

    public static void authorize(String... scope) {
        final VKSdkListener target = listener;
        if (target == null) {
            return;
        }
        final String userId = deviceUserId;
        final VKError denial = denyNext;
        denyNext = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denial != null) {
                    target.onAccessDenied(denial);
                    return;
                }
                VKAccessToken token = new VKAccessToken("vk." + userId, userId);
                currentToken = token;
                target.onReceiveNewToken(token);
            }
        });
    }

    public static void logout() {
        currentToken = null;
    }

    /** Test hook: forgets the token, posts and lifecycle records, and restores the defaults. */
    public static void reset() {
        currentToken = null;
        deviceUserId = "1001";
        VKApi.failPosts = false;
        VKApi.failingAttempts = 0;
        denyNext = null;
        VKApi.posts.clear();
        VKUIHelper.lastResumed = null;
        VKUIHelper.lastDestroyed = null;
        VKUIHelper.lastResultRequestCode = -1;
        VKUIHelper.lastResultCode = -1;
    }
}
