package com.syvimex.network;

import org.json.JSONObject;

/**
 * Receives a request's outcome: the server's "ret" code and "data", or a client code 1 to 6.
 */
public interface Response {

    void onResponse(Result result);

    public static class Result {
        private final int code;
        private final JSONObject data;

        public Result(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
