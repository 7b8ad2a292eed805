package com.syvimex.manager;

import com.syvimex.utils.NotProguard;

/**
 * The floating tool bar; the SDK calls none of its members.
 */
public interface ToolBarManager extends NotProguard {
}
