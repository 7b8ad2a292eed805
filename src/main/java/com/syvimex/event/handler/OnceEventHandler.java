package com.syvimex.event.handler;

/**
 * A handler that EventManager removes after it has handled one event.
 */
public interface OnceEventHandler extends EventHandler {
}
