/* Stand-in for the VK SDK members that VK calls: VKApi.wall().post. A plain wall service for the
 * device user: posts are kept in a list. */
package com.vk.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VKApi {
    /** Test hook: every wall post made so far, in order. */
    public static final List<VKParameters> posts = Collections.synchronizedList(new ArrayList<VKParameters>());
    /** Test hook: when true, each wall post fails with a server error instead. */
    public static volatile boolean failPosts = false;
    /** Test hook: how many attempts of each wall post fail, and are retried, before it goes through. */
    public static volatile int failingAttempts = 0;

    private VKApi() {
    }

    public static Wall wall() {
        return new Wall();
    }

    public static final class Wall {

        public VKRequest post(VKParameters params) {
            return new VKRequest("wall.post", params);
        }
    }
}
