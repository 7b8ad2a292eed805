package com.syvimex.event.handler;

import com.syvimex.utils.NotProguard;

/**
 * A handler receives events through its methods marked with Handle, private ones included.
 */
public interface EventHandler extends NotProguard {
}
