/*
 * Turns the thirdPlatforms section of the run config into platform objects, keyed by the same
 * names. init loads each key as a class of this package by reflection and calls its Map
 * constructor with that entry's params. An entry that fails is logged and skipped, so the others
 * still load. The LinkedHashMap keeps the settings' order for getEnabledThirdPlatformNames, and
 * release empties it.
 */
package com.syvimex.engine.thirdplatform;

import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.engine.manager.EngineModule;
import com.syvimex.utils.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the third platforms the settings enable, each from its class in this package with a
 * (Map params) constructor.
 */
public class ThirdPlatformManager implements EngineModule {

    private final Map<String, ThirdPlatform> platforms = new LinkedHashMap<String, ThirdPlatform>();

    public ThirdPlatform getThirdPlatformByName(String name) {
        return platforms.get(name);
    }

    public List<String> getEnabledThirdPlatformNames() {
        // A copy, so a caller can change the list without touching the map.
        return new ArrayList<String>(platforms.keySet());
    }

    /**
     * Whether a platform of that name exists at all, enabled or not.
     */
    public static boolean hasPlatformClass(String name) {
        try {
            // For example "Facebook" is looked up as com.syvimex.engine.thirdplatform.Facebook; a
            // class found there that is not a ThirdPlatform also gives false.
            return ThirdPlatform.class.isAssignableFrom(Class.forName(ThirdPlatformManager.class.getPackage().getName() + "." + name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void init(SyvimexRunConfig config) {
        for (Map.Entry<String, Map<String, String>> entry : config.thirdPlatforms.entrySet()) {
            try {
                platforms.put(entry.getKey(), (ThirdPlatform) Class.forName(ThirdPlatformManager.class.getPackage().getName() + "." + entry.getKey())
                        .getConstructor(Map.class).newInstance(entry.getValue()));
            } catch (Exception e) {
                DebugLog.error("ThirdPlatformManager", "Cannot create third platform : " + entry.getKey());
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void release() {
        platforms.clear();
    }
}
