/*
 * Declares the user operations that a concrete implementation supplies: requestFast, switching
 * users, upgrading to a full or third-platform account, binding the game's own user details, and
 * logging out. The request methods take the activity to work on and a handler for the result.
 * GameUserInfo is a plain holder for the three fields.
 */
package com.syvimex.manager;

import android.app.Activity;

import com.syvimex.event.handler.SwitchUserHandler;
import com.syvimex.event.handler.UserLoginHandler;
import com.syvimex.event.handler.UserUpgradeHandler;
import com.syvimex.utils.NotProguard;

/**
 * Login, account switch, upgrade and the game's own user.
 */
public abstract class UserManager implements NotProguard {

    public abstract void requestFast(Activity activity, String size, UserLoginHandler handler);

    public abstract void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean logout);

    public abstract void requestUpgrade(Activity activity, UserUpgradeHandler handler);

    public abstract void requestUpgradeThirdPlatform(Activity activity, String platformName, UserUpgradeHandler handler);

    public abstract void bindGameUserInfo(GameUserInfo info);

    public abstract void logout(Activity activity, boolean notify);

    /**
     * The game's server and user that the orders are billed to.
     */
    public static class GameUserInfo implements NotProguard {
        /**
         * All three fields start null and accept any value, including null, because the setters do
         * no checks.
         */
        private String serverId;
        private String username;
        private String userId;

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
