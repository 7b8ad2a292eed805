/* Stand-in for the VK SDK member that VK calls: VKAccessToken, a sign-in token and its user id. */
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String userId;

    public VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }
}
