/*
 * Gives ToolBarManager an implementation that takes a context and does nothing.
 */
package com.syvimex.engine.manager.impl;

import android.content.Context;

import com.syvimex.manager.ToolBarManager;

public class ToolBarManagerImpl implements ToolBarManager {

    public ToolBarManagerImpl(Context context) {
    }
}
