package com.syvimex.engine.request;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.network.NetworkRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Builds the pingback requests and sends what is queued.
 */
public class TrackRequestBuilder {

    /**
     * The pingback kind, then the keys of the event and of the mode.
     */
    public static final String[] KEYS = {"action", "event", "mode"};

    public final RequestQueue requestQueue = new RequestQueue();

    public static String buildUrl(String kind) {
        return UserSession.getServerAddress("pingback") + "/api/pingback/" + kind;
    }

    /**
     * The given params plus the common ones; the user id only when withUser is set and a user is
     * logged in.
     */
    public Map<String, String> buildParams(Map<String, String> params, boolean withUser) {
        GameController controller = GameController.getInstance();
        Map<String, String> all = new HashMap<String, String>(params);
        all.put("app_id", controller.appId);
        all.put("channel_id", controller.channelId);
        all.put("lang", controller.language);
        all.put("udid", controller.deviceInfo.udid);
        all.put("time", String.valueOf(System.currentTimeMillis()));
        if (withUser && controller.userSession.currentUser != null) {
            all.put("user_id", controller.userSession.currentUser.getUserId());
        }
        return all;
    }

    public void flush() {
        NetworkRequest request;
        while ((request = requestQueue.poll()) != null) {
            request.connect();
        }
    }

    public static class RequestQueue extends ConcurrentLinkedQueue<NetworkRequest> {
        public void enqueue(NetworkRequest request) {
            add(request);
        }
    }
}
