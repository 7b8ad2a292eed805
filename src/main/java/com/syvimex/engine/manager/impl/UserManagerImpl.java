/*
 * Serves the account requests through GameController: each one registers the caller's handler on
 * eventManager, then answers at once with an event, starts a request, or opens
 * OriginalLoginActivity with a mode. Fast login checks the saved user id and token with the server
 * and falls back to the login screen. Logout clears the session and can post the old user.
 * Creating an instance makes it GameController's loginManager, so init must have run first.
 */
package com.syvimex.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.entity.User;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.event.handler.SwitchUserHandler;
import com.syvimex.event.handler.UserLoginHandler;
import com.syvimex.event.handler.UserUpgradeHandler;
import com.syvimex.manager.UserManager;
import com.syvimex.network.TokenLoginRequest;
import com.syvimex.ui.origin.OriginalLoginActivity;

/**
 * Each request registers its once-handler, which the event of the outcome answers.
 */
public class UserManagerImpl extends UserManager {

    public UserManagerImpl() {
        // Needs GameController.init to have run; otherwise getInstance is null and this line
        // throws.
        GameController.getInstance().loginManager = this;
    }

    /**
     * Logs in silently with the saved session; without one, or when the server refuses it, the
     * login screens open.
     */
    @Override
    public void requestFast(final Activity activity, String size, UserLoginHandler handler) {
        final GameController controller = GameController.getInstance();
        controller.eventManager.registerHandler(handler);
        String userId = controller.accountManager.getUserId();
        String loginToken = controller.accountManager.getLoginToken();
        // Both values must be non-empty. After a logout the store holds empty strings, so this
        // path opens the screens without sending a request.
        if (!UserSession.isNotEmpty(userId) || !UserSession.isNotEmpty(loginToken)) {
            showLogin(activity, null);
            return;
        }
        // The auto-login flag stays set only while the token request is in flight, and is cleared
        // on either outcome.
        controller.setAutoLogin(true);
        new TokenLoginRequest(userId, loginToken) {
            @Override
            protected void onTokenLoginSuccess(String userId, String displayName, String loginToken,
                    String bindingThirdPartyName, String bindingThirdPartyUID, String userType) {
                controller.setAutoLogin(false);
                // The stored username and password go back unchanged, so saveLoginInfo resaves the
                // session with the new token and posts the login event.
                controller.saveLoginInfo(controller.accountManager.getUsername(),
                        controller.accountManager.getPassword(), userId, displayName, loginToken, userType);
            }

            @Override
            protected void onTokenLoginFailed() {
                controller.setAutoLogin(false);
                showLogin(activity, null);
            }
        }.connect();
    }

    /**
     * With logout the current user is logged out; otherwise the login screens open.
     */
    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean logout) {
        GameController.getInstance().eventManager.registerHandler(handler);
        if (logout) {
            // Logout here always notifies, so the switch ends in a UserLoginEvent with code 3.
            logout(activity, true);
        } else {
            showLogin(activity, null);
        }
    }

    @Override
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        GameController controller = GameController.getInstance();
        controller.eventManager.registerHandler(handler);
        // Without a logged-in user the handler gets code 2 at once, and no screen opens.
        if (controller.userSession.currentUser == null) {
            controller.eventManager.dispatchEvent(new UserUpgradeEvent(2, null));
        } else {
            // Opens the login screen in MODE_UPGRADE rather than with no mode.
            showLogin(activity, OriginalLoginActivity.MODE_UPGRADE);
        }
    }

    @Override
    public void requestUpgradeThirdPlatform(Activity activity, String platformName, UserUpgradeHandler handler) {
        GameController controller = GameController.getInstance();
        controller.eventManager.registerHandler(handler);
        ThirdPlatform platform = controller.thirdPlatformManager.getThirdPlatformByName(platformName);
        if (platform == null) {
            // An unknown platform name gets code 2 at once, the same as having no user in
            // requestUpgrade.
            controller.eventManager.dispatchEvent(new UserUpgradeEvent(2, null));
            return;
        }
        // The platform posts the outcome as a UserUpgradeEvent itself.
        platform.requestBind(new ThirdPlatform.BindCallback() {
            @Override
            public void onBindSuccess() {
            }

            @Override
            public void onBindFailed() {
            }

            @Override
            public void onUserCancel() {
            }
        }, "bind");
    }

    @Override
    public void bindGameUserInfo(GameUserInfo info) {
        GameController.getInstance().userSession.gameUserInfo = info;
    }

    /**
     * Forgets the session and closes the login page; with notify, the old user is posted as a
     * UserLoginEvent with code 3.
     */
    @Override
    public void logout(Activity activity, boolean notify) {
        GameController controller = GameController.getInstance();
        User user = controller.userSession.currentUser;
        controller.userSession.currentUser = null;
        controller.userSession.loginToken = null;
        // Empty strings rather than nulls; requestFast's emptiness check then sends the next fast
        // login to the screens.
        controller.accountManager.saveUserSession("", "", "");
        // Closes the login page only if the given activity is that page.
        controller.activityManager.dismissAuthPage(activity);
        if (notify) {
            // The event carries the user just logged out, or null if no one was logged in.
            controller.eventManager.dispatchEvent(new UserLoginEvent(3, user));
        }
    }

    private static void showLogin(Activity activity, String mode) {
        // A null mode is still put as an extra, and getStringExtra reads it as null, the same as
        // if no extra had been put.
        activity.startActivity(new Intent(activity, OriginalLoginActivity.class).putExtra("mode", mode));
    }
}
