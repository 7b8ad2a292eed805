/*
 * Holds the settings map a platform is built with and answers getParam by plain lookup, null for a
 * missing name.
 */
package com.syvimex.engine.thirdplatform;

import java.util.Map;

/**
 * Keeps the platform's params from the settings.
 */
public abstract class BaseThirdPlatform implements ThirdPlatform {

    private final Map<String, String> params;

    public BaseThirdPlatform(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getParam(String name) {
        return params.get(name);
    }
}
