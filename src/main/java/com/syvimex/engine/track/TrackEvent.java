/*
 * Holds a tracking event's name and optional string parameters, which trackers read directly.
 */
package com.syvimex.engine.track;

import java.util.Map;

public final class TrackEvent {

    String eventName;
    Map<String, String> params;

    public TrackEvent(String eventName, Map<String, String> params) {
        this.eventName = eventName;
        this.params = params;
    }

}
