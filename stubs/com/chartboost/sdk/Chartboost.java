/* Stand-in for the Chartboost ad service members that ChartBoostTracker calls: start and the
 * lifecycle calls. It shows no ads; it records each call in order. */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Chartboost {
    /** Test hook: "start:<appId>", "onStart", "onStop" and "onDestroy", in the order called. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        calls.add("start:" + appId);
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }
}
