package com.syvimex.event;

import com.syvimex.entity.User;

/**
 * The code says how it ended; the user is set where the code carries one.
 */
public class UserUpgradeEvent extends Event {
    private final int code;
    private final User user;

    public UserUpgradeEvent(int code, User user) {
        this.code = code;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
