/*
 * Builds one tracker per entry of the config's trackers map by reflection and passes every event
 * to each of them in creation order. release empties the list, so later events reach none.
 */
package com.syvimex.manager;

import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.engine.manager.EngineModule;
import com.syvimex.engine.track.TrackEvent;
import com.syvimex.engine.track.Tracker;
import com.syvimex.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates the trackers the settings name (engine.track.NameTracker) and hands each event to all
 * of them.
 */
public class TrackManager implements EngineModule {

    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public void trackEvent(TrackEvent event) {
        for (Tracker tracker : trackers) {
            tracker.trackEvent(event);
        }
    }

    @Override
    public void init(SyvimexRunConfig config) {
        for (Map.Entry<String, Map<String, String>> entry : config.trackers.entrySet()) {
            try {
                // Key "Foo" loads com.syvimex.engine.track.FooTracker through its Map constructor
                // and gives it that entry's value map. An entry that fails is only logged and
                // skipped, so the other trackers are still built.
                trackers.add((Tracker) Class.forName("com.syvimex.engine.track." + entry.getKey() + "Tracker")
                        .getConstructor(Map.class).newInstance(entry.getValue()));
            } catch (Exception e) {
                DebugLog.error("TrackManager", "Cannot create tracker : " + entry.getKey());
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void release() {
        trackers.clear();
    }
}
