/*
 * Drives the platform's lifecycle and event entry points and checks that they reach the ad, social
 * and tracking libraries, the game's event handlers and the pingback endpoint. Lifecycle calls go
 * through the static Platform facade. The assertions read call records and fields kept on the
 * library classes, the log Robolectric captured, and the requests recorded by the host test case's
 * server. Tracked Adjust events are read from its private package queue by reflection through the
 * field helper. Polling loops call settle between checks so that work still in progress can finish
 * before the assertions run.
 */
package com.syvimex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.syvimex.HostTestCase;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.track.TrackEvent;
import com.syvimex.event.Handle;
import com.syvimex.event.exevent.ActivityResultEvent;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvovio.tyrion.Platform;
import com.vk.sdk.VKUIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LifecycleTest extends HostTestCase {

    /**
     * Scans every message Robolectric captured under the tag for the text as a substring; returns
     * false when nothing was logged under that tag.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifecycleReachesThePlatformsAndTrackers() {
        // The call list is cleared first so that only this test's calls are compared with the
        // exact expected list.
        Chartboost.calls.clear();
        Platform.onStart();
        Platform.onStop();
        Platform.onActivityResult(7, 1, new Intent());
        Platform.onDestroy();
        // The order is part of the check: onStart, onStop and onDestroy must appear in that
        // sequence, and onActivityResult must add no entry. The first argument repeats the actual
        // list as the failure message.
        assertEquals(Chartboost.calls.toString(), "[onStart, onStop, onDestroy]", Chartboost.calls.toString());
        // Request code 7 and result code 1, passed to onActivityResult, must reach the VK helper
        // unchanged.
        assertEquals(7, VKUIHelper.lastResultRequestCode);
        assertEquals(1, VKUIHelper.lastResultCode);
        assertNotNull(VKUIHelper.lastResumed);
        assertNotNull(VKUIHelper.lastDestroyed);
        // The GoogleGame side is checked through its log, which must show request code 7.
        assertTrue(logged("GoogleGame", "event.getRequestCode() = 7"));
    }

    @Test
    public void gameHandlersReceiveTheirEventsUntilUnregistered() {
        final List<Object> received = new ArrayList<Object>();
        EventHandler handler = new EventHandler() {
            @Handle(ActivityStartEvent.class)
            private void onStart(ActivityStartEvent event) {
                received.add(event);
            }
        };
        // Once registered through SyvimexPlatform, the handler's private @Handle method receives
        // the start event. The activity result sent next is a different event type, so only one
        // event is recorded.
        SyvimexPlatform.getInstance().registerEventHandler(handler);
        Platform.onStart();
        Platform.onActivityResult(1, 1, null);
        assertEquals(1, received.size());
        // After unregistering, a second onStart must leave the count at 1.
        SyvimexPlatform.getInstance().unRegisterEventHandler(handler);
        Platform.onStart();
        assertEquals(1, received.size());
    }

    @Test
    public void sendActionInfoReachesThePingbackServer() throws Exception {
        Map<String, String> detail = new HashMap<String, String>();
        detail.put("level", "3");
        // The second action has a blank mode of one space, and its pingback must leave out the
        // mode key entirely.
        SyvimexPlatform.getInstance().sendActionInfo("level_up", "hard", detail);
        SyvimexPlatform.getInstance().sendActionInfo("quit", " ", detail);
        // Polls up to 100 times with 50 ms settles, about 5 seconds, until both pingbacks have
        // been recorded.
        for (int i = 0; i < 100 && server.received("/api/pingback/action").size() < 2; i++) {
            settle(50);
        }
        List<Map<String, String>> pingbacks = server.received("/api/pingback/action");
        // The two pingbacks can arrive in either order, so first is chosen by its event value,
        // level_up, and second is the other one.
        Map<String, String> first = pingbacks.get(0).get("event").equals("level_up") ? pingbacks.get(0) : pingbacks.get(1);
        Map<String, String> second = first == pingbacks.get(0) ? pingbacks.get(1) : pingbacks.get(0);
        assertEquals("hard", first.get("mode"));
        // The detail map travels as a JSON string in event_detail; parsing it recovers level 3.
        assertEquals("3", new JSONObject(first.get("event_detail")).getString("level"));
        assertEquals("10001", first.get("app_id"));
        assertFalse(second.containsKey("mode"));
    }

    @Test
    public void trackedEventsReachAdjustOnlyWithATag() {
        // The log is cleared so that messages from earlier tests cannot satisfy these checks.
        ShadowLog.clear();
        GameController.getInstance().trackManager.trackEvent(new TrackEvent("LOGIN", null));
        GameController.getInstance().trackManager.trackEvent(new TrackEvent("LEVEL_UP", null));
        // LOGIN has an Adjust tag, so it is tracked and no missing-tag message is logged for it.
        // LEVEL_UP has no tag, so only the missing-tag message appears.
        assertTrue(logged("Syvimex", "Adjust Track Event by Name : LOGIN"));
        assertFalse(logged("Syvimex", "Cannot find Adjust tag by Name : LOGIN"));
        assertTrue(logged("Syvimex", "Cannot find Adjust tag by Name : LEVEL_UP"));
    }

    @Test
    public void aFinishedOrderReachesAdjustWithItsRevenue() throws Exception {
        Map<String, String> order = new HashMap<String, String>();
        order.put("amount", "4.99");
        GameController.getInstance().trackManager.trackEvent(new TrackEvent("FINISH_ORDER", order));
        // Adjust logs nothing in production mode: read its queue of packages to send
        Object handler = field(field(Adjust.getDefaultInstance(), "activityHandler"), "packageHandler");
        // Waits up to 10 seconds, in 100 ms settles, for the 'finsh1' package, because it may not
        // be queued yet when trackEvent returns.
        long end = System.currentTimeMillis() + 10000;
        while (!field(handler, "packageQueue").toString().contains("'finsh1'") && System.currentTimeMillis() < end) {
            settle(100);
        }
        // The order's amount string 4.99 must appear as revenue 4.99000 USD on the 'finsh1' event.
        // The queue's string form is used as the failure message.
        assertTrue(field(handler, "packageQueue").toString(),
                field(handler, "packageQueue").toString().contains("event(4.99000 USD, 'finsh1')"));
    }

    /**
     * Reads a private field by reflection. It looks only at fields declared on the object's own
     * class, not at inherited ones. getDeclaredField throws NoSuchFieldException when the name is
     * absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
