package com.syvimex.event;

/**
 * Posted once when the platform is released.
 */
public class PlatformReleaseEvent extends Event {
}
