package com.syvimex.engine.track;

/**
 * An analytics service the track manager hands every event to.
 */
public interface Tracker {

    void trackEvent(TrackEvent event);
}
