/* Stand-in for the cocos2d-x Lua bridge members that Platform calls: retain, release and calling a
 * Lua function with a string. There is no Lua here: each handle's strings are recorded and printed. */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, Integer> retainCounts = new HashMap<Integer, Integer>();
    private static final Map<Integer, List<String>> receivedStrings = new HashMap<Integer, List<String>>();

    /** Returns the handle's retain count after the call. */
    public static synchronized int retainLuaFunction(int handle) {
        Integer count = retainCounts.get(handle);
        int now = (count == null ? 0 : count) + 1;
        retainCounts.put(handle, now);
        return now;
    }

    /** Returns the handle's retain count after the call; it never goes below 0. */
    public static synchronized int releaseLuaFunction(int handle) {
        Integer count = retainCounts.get(handle);
        int now = Math.max(0, (count == null ? 0 : count) - 1);
        retainCounts.put(handle, now);
        return now;
    }

    public static synchronized int callLuaFunctionWithString(int handle, String value) {
        List<String> list = receivedStrings.get(handle);
        if (list == null) {
            list = new ArrayList<String>();
            receivedStrings.put(handle, list);
        }
        list.add(value);
        System.out.println("lua[" + handle + "] <- " + value);
        return 0;
    }

    /** For the host and tests: a copy of the strings the handle has received so far. */
    public static synchronized List<String> received(int handle) {
        List<String> list = receivedStrings.get(handle);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** For the host and tests: forgets all retain counts and received strings. */
    public static synchronized void reset() {
        retainCounts.clear();
        receivedStrings.clear();
    }
}
