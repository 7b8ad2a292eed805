/* Stand-in for the VK SDK member that VK calls: VKRequest and its listener. A request runs on a new
 * thread; wall.post adds its parameters to VKApi.posts, or fails when VKApi.failPosts is set. The
 * attempts that VKApi.failingAttempts asks to fail are reported to attemptFailed first. */
package com.vk.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

    public enum VKProgressType {
        Downloading,
        Uploading
    }

    public abstract static class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    public int attempts = 1;
    private final String method;
    private final VKParameters params;

    VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (VKApi.failPosts) {
                    listener.onError(new VKError(10, "Internal server error", "post failed"));
                    return;
                }
                for (int attempt = 1; attempt <= VKApi.failingAttempts && attempt < attempts; attempt++) {
                    listener.attemptFailed(VKRequest.this, attempt, attempts);
                }
                int postId;
                synchronized (VKApi.posts) {
                    VKApi.posts.add(params);
                    postId = VKApi.posts.size();
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("response", new JSONObject().put("post_id", postId));
                } catch (JSONException e) {
                    listener.onError(new VKError(-1, e.getMessage(), method));
                    return;
                }
                listener.onComplete(new VKResponse(json));
            }
        }, "VKRequest " + method).start();
    }
}
