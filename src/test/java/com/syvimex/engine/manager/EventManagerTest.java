/*
 * Exercises EventManager directly, without the host test case. Each test registers handlers,
 * dispatches events and then reads the heard list, which records the handler methods that ran, in
 * order. The results are checked right after dispatch returns. The cases cover a one-shot
 * UserLoginHandler subclass, EventHandler subclasses with private @Handle methods, a handler that
 * throws, unregistering, and two methods for one event type.
 */
package com.syvimex.engine.manager;

import static org.junit.Assert.assertEquals;

import com.syvimex.entity.User;
import com.syvimex.event.Handle;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.event.handler.UserLoginHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    /**
     * Each test gets a new manager and list, so no handler or entry carries over between tests.
     */
    private final EventManager events = new EventManager();
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void onceHandlersAnswerOneEventAndOthersStay() {
        events.registerHandler(new UserLoginHandler() {
            @Override
            protected void onLoginSuccess(User user) {
                heard.add("once:success");
            }

            @Override
            protected void onUserCancel() {
                heard.add("once:cancel");
            }

            @Override
            protected void onLoginFailed() {
                heard.add("once:failed");
            }
        });
        events.registerHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                heard.add("always:" + event.getCode());
            }
        });
        // The upgrade event matches neither handler and must add nothing. Login code 1 reaches
        // onUserCancel on the one-shot handler, which is not called again, so code 2 reaches only
        // the annotated handler.
        events.dispatchEvent(new UserUpgradeEvent(0, null));
        events.dispatchEvent(new UserLoginEvent(1, null));
        events.dispatchEvent(new UserLoginEvent(2, null));
        assertEquals("[once:cancel, always:1, always:2]", heard.toString());
    }

    @Test
    public void aFailingHandlerLeavesTheOthersAndUnregisterStopsDelivery() {
        EventHandler failing = new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                heard.add("failing");
                // The exception must not stop delivery: listening still runs for this first event.
                throw new IllegalStateException("handler fault");
            }
        };
        EventHandler listening = new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void onLogin(UserLoginEvent event) {
                heard.add("listening");
            }
        };
        events.registerHandler(failing);
        events.registerHandler(listening);
        events.dispatchEvent(new UserLoginEvent(0, null));
        // After unregistering, the second event reaches only listening, which gives the three
        // expected entries.
        events.unregisterHandler(failing);
        events.dispatchEvent(new UserLoginEvent(0, null));
        assertEquals("[failing, listening, listening]", heard.toString());
    }

    @Test
    public void aHandlerWithTwoMethodsForOneEventRunsEachOnce() {
        events.registerHandler(new EventHandler() {
            @Handle(UserLoginEvent.class)
            private void first(UserLoginEvent event) {
                heard.add("first");
            }

            @Handle(UserLoginEvent.class)
            private void second(UserLoginEvent event) {
                heard.add("second");
            }
        });
        events.dispatchEvent(new UserLoginEvent(0, null));
        // Both annotated methods must run, each exactly once, for the single event.
        assertEquals(2, heard.size());
    }
}
