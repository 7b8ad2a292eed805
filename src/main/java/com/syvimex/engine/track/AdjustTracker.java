/*
 * Connects the Adjust SDK to the engine's tracker interface. The constructor registers an event
 * handler that turns activity start and stop events into Adjust resume and pause calls. It then
 * starts Adjust with the appToken param in sandbox or production mode and builds a table from
 * engine event names to Adjust event tags, read from the same params. trackEvent looks up the tag
 * for the event's name and sends an Adjust event, adding USD revenue when the event carries an
 * amount.
 */
package com.syvimex.engine.track;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.event.Handle;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.exevent.ActivityStopEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements Tracker {

    private AdjustEvent mEvent;

    /**
     * Holds six fixed keys; a key whose tag param was not supplied maps to null.
     */
    private Map<String, String> adjustTagMap;

    public AdjustTracker(Map<String, String> params) {
        // 注册一个监听，保持生命周期
        GameController.getInstance().eventManager.registerHandler(new EventHandler() {
            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event) {
                Adjust.onResume();
            }

            @Handle(ActivityStopEvent.class)
            private void onActivityStop(ActivityStopEvent event) {
                Adjust.onPause();
            }
        });


        String app_token = params.get("appToken");
        // GameController.debugMode picks the Adjust environment, so debug builds report to sandbox
        // and other builds to production.
        String environment = GameController.debugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // The application context is passed rather than an activity, so the SDK config is tied to
        // the app and not to whichever activity is current.
        AdjustConfig config = new AdjustConfig(GameController.getInstance().getContext().getApplicationContext(), app_token, environment);
        Adjust.onCreate(config);

        // 初始化tag和事件名的对应关系
        adjustTagMap = new HashMap<String, String>();
        // Keys match TrackEvent eventName values; for example OPEN maps to the open_tag param.
        adjustTagMap.put("OPEN", params.get("open_tag"));
        adjustTagMap.put("LOGIN", params.get("login_tag"));
        adjustTagMap.put("LOGIN_TP", params.get("tp_login_tag"));
        adjustTagMap.put("REGISTER", params.get("register_tag"));
        adjustTagMap.put("CREATE_ORDER", params.get("create_order_tag"));
        adjustTagMap.put("FINISH_ORDER", params.get("finish_order_tag"));
    }

    @Override
    public void trackEvent(TrackEvent info) {
        if( UserSession.isNotEmpty(null) ){
            DebugLog.debug("Adjust Track Event by Tag : " + null);
            String tag = adjustTagMap.get(info.eventName);
            mEvent = new AdjustEvent(tag);

            if (0.0 != 0.0) {
                mEvent.setRevenue(0.0, null);
            }
            Adjust.trackEvent(mEvent);
        }else{
            DebugLog.debug("Adjust Track Event by Name : " + info.eventName);

            String tag = adjustTagMap.get(info.eventName);
            // get returns null for a name outside the six keys or for a key configured without a
            // tag, and the tag is checked here before any Adjust event is built.
            if(UserSession.isNotEmpty(tag)){
                // A finished order carries its purchase amount as the "amount" param.
                String amount = info.params == null ? null : info.params.get("amount");
                if (UserSession.isNotEmpty(amount)) {
                    AdjustEvent mEvent = new AdjustEvent(tag);
                    // The amount string is parsed as a double and reported as USD revenue, e.g.
                    // amount "4.99" gives revenue 4.99 USD; a non-numeric amount throws
                    // NumberFormatException out of trackEvent.
                    mEvent.setRevenue(Double.parseDouble(amount), "USD");
                    Adjust.trackEvent(mEvent);
                } else {
                    Adjust.trackEvent(new AdjustEvent(tag));
                }
            } else {
                DebugLog.debug("Cannot find Adjust tag by Name : " + info.eventName);
            }
        }
    }
}
