package com.syvimex.event;

/**
 * The code says how it ended; data is the platform's answer on success.
 */
public class ShareEvent extends Event {
    private final int code;
    private final String data;

    public ShareEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
