/* Stand-in for the VK SDK member that VK calls: VKResponse, the JSON a request answers with. */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;

    public VKResponse(JSONObject json) {
        this.json = json;
    }
}
