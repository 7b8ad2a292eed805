/*
 * Starts the Chartboost SDK with the appId and appKey params and keeps it in step with the host
 * activity's lifecycle. Every lifecycle callback resolves an activity the same way the constructor
 * does: the controller's current activity, or else the controller's context cast to Activity.
 * Activity start, activity stop and platform release events are forwarded to Chartboost's onStart,
 * onStop and onDestroy.
 */
package com.syvimex.engine.track;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.syvimex.engine.controller.GameController;
import com.syvimex.event.Handle;
import com.syvimex.event.PlatformReleaseEvent;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.exevent.ActivityStopEvent;
import com.syvimex.event.handler.EventHandler;

import java.util.Map;

/**
 * ChartBoost Implementation for Syvimex.
 */
public class ChartBoostTracker implements Tracker {
    /**
     * Constructor of ChartBoostTracker.
     *
     * @param params the params
     */
    public ChartBoostTracker(Map<String, String> params) {
        Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
        // When no activity is current, the controller's context must itself be an Activity, or
        // this cast throws ClassCastException.
        if(activity == null) {
            activity = (Activity)GameController.getInstance().getContext();
        }

        // 初始化ChartBoost
        Chartboost.startWithAppId(activity, params.get("appId"), params.get("appKey"));

        // 注册一个监听，保持生命周期
        GameController.getInstance().eventManager.registerHandler(new EventHandler() {
            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event) {
                // The activity is resolved again on each event instead of reusing the
                // constructor's, so Chartboost receives whichever activity is current at that
                // moment.
                Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
                if(activity == null) {
                    activity = (Activity)GameController.getInstance().getContext();
                }

                Chartboost.onStart(activity);
            }

            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent event) {
                Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
                if(activity == null) {
                    activity = (Activity)GameController.getInstance().getContext();
                }

                Chartboost.onStop(activity);
            }

            // Platform release destroys the Chartboost session, pairing with the start made in the
            // constructor.
            @Handle(PlatformReleaseEvent.class)
            private void onPlatformRelease(PlatformReleaseEvent event) {
                Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
                if(activity == null) {
                    activity = (Activity)GameController.getInstance().getContext();
                }

                Chartboost.onDestroy(activity);
            }
        });
    }

    @Override
    public void trackEvent(TrackEvent info) {
    }
}
