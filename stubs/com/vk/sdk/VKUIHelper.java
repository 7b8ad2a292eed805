/* Stand-in for the VK SDK members that VK calls: VKUIHelper's lifecycle forwarding, which here only
 * records what it was given. */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public final class VKUIHelper {
    /** Test hooks: the last activity resumed or destroyed, and the last activity result's codes. */
    public static volatile Activity lastResumed;
    public static volatile Activity lastDestroyed;
    public static volatile int lastResultRequestCode = -1;
    public static volatile int lastResultCode = -1;

    private VKUIHelper() {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
        lastResumed = activity;
    }

    public static void onDestroy(Activity activity) {
        lastDestroyed = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastResultRequestCode = requestCode;
        lastResultCode = resultCode;
    }
}
