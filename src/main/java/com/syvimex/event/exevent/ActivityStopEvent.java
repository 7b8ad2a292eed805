/*
 * An Event with no data; handlers learn only from its class that it was dispatched.
 */
package com.syvimex.event.exevent;

import com.syvimex.event.Event;

public class ActivityStopEvent extends Event {
}
