package com.syvimex.engine.manager;

import com.syvimex.engine.SyvimexRunConfig;

/**
 * A part of the engine that GameController starts from the settings and releases with the
 * platform.
 */
public interface EngineModule {

	void init(SyvimexRunConfig config);

	void release();
}
