package com.syvimex.utils;

/**
 * Marker for classes whose names must survive obfuscation, because they are looked up by name or
 * called from outside the SDK.
 */
public interface NotProguard {
}
