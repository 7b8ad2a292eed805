package com.syvimex.event;

import com.syvimex.utils.NotProguard;

/**
 * Base of everything EventManager dispatches; handlers are found by the event's class.
 */
public abstract class Event implements NotProguard {
}
