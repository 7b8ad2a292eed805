/*
 * Holds the current user and token in plain fields: GameController's login writes them, and
 * UserManagerImpl's logout clears them. It also holds static helpers that the requests share.
 * Server and backup addresses come from the settings through GameController's instance, so they
 * need init to have run. Params travel as Base64 of one JSON object and passwords as hex MD5, and
 * network codes map to display strings. UserImpl is a fixed snapshot of one login, carried by the
 * login and upgrade events.
 */
package com.syvimex.engine.controller;

import android.text.TextUtils;
import android.util.Base64;

import com.syvimex.entity.User;
import com.syvimex.manager.UserManager;
import com.syvimex.network.NetworkCode;
import com.syvimex.utils.SyvimexString;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user and its token, and the rules the requests share: server addresses, how the
 * params are encoded, the password digest and the error texts.
 */
public class UserSession {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Null until a login, and null again after a logout.
     */
    public User currentUser;
    public String loginToken;
    /**
     * The game's own user, attached by UserManager.bindGameUserInfo for the orders.
     */
    public UserManager.GameUserInfo gameUserInfo;

    public static String getServerAddress(String key) {
        // Null for a key the settings do not list.
        return GameController.getInstance().config.servers.get(key);
    }

    public static String getBackupHost() {
        return GameController.getInstance().config.getExtraAttribute("backupHost");
    }

    /**
     * All params as one string: Base64 of their JSON object.
     */
    public static String encodeParams(Map<String, String> params) {
        // NO_WRAP keeps the result free of line breaks, so the whole set of params can travel as
        // one value.
        return Base64.encodeToString(new JSONObject(params).toString().getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Lowercase hex MD5 of the password.
     */
    public static String encryptPassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(UTF_8))) {
                // Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
                // exactly two hex digits and the 16-byte digest gives 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case NetworkCode.NETWORK_NOT_AVAILABLE:
                return SyvimexString.network_not_available;
            case NetworkCode.NETWORK_TIMED_OUT:
            // Timeouts and interrupts share one text, as do the four server-side failures below.
            case NetworkCode.NETWORK_INTERRUPTED:
                return SyvimexString.network_timed_out;
            case NetworkCode.UNKNOWN_SERVER_ERROR:
            case NetworkCode.UNKNOWN_HOST_ERROR:
            case NetworkCode.PARSE_JSON_ERROR:
            case NetworkCode.SERVER_ERROR:
                return SyvimexString.network_server_error;
            case NetworkCode.TOKEN_INVALID:
                return SyvimexString.network_token_invalid;
            case NetworkCode.USERNAME_PASSWORD_ERROR:
                return SyvimexString.network_login_password_incorrect;
            default:
                // Unlisted codes get the generic text with the number appended; code 7, for
                // example, gives that text followed by 7.
                return SyvimexString.network_unknown_error + code;
        }
    }

    public static boolean isNotEmpty(String s) {
        // True only for a string that is neither null nor empty; whitespace alone counts as not
        // empty.
        return !TextUtils.isEmpty(s);
    }

    /**
     * A non-static inner class, so each instance is built from a UserSession, as in
     * userSession.new UserImpl(...); every field is final and set once here.
     */
    public class UserImpl implements User {
        private final String userId;
        private final String token;
        private final String displayName;
        private final String userType;
        private final String thirdPlatformName;
        private final String thirdPlatformUserId;
        private final String thirdPlatformHeadPortrait;
        /**
         * The array is kept as passed in, not copied, so it is the same object as
         * GameController.accountBindings at the time of the login.
         */
        private final JSONArray bindingArr;

        public UserImpl(String userId, String token, String displayName, String userType,
                String thirdPlatformName, String thirdPlatformUserId, String thirdPlatformHeadPortrait,
                JSONArray bindingArr) {
            this.userId = userId;
            this.token = token;
            this.displayName = displayName;
            this.userType = userType;
            this.thirdPlatformName = thirdPlatformName;
            this.thirdPlatformUserId = thirdPlatformUserId;
            this.thirdPlatformHeadPortrait = thirdPlatformHeadPortrait;
            this.bindingArr = bindingArr;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getUserType() {
            return userType;
        }

        @Override
        public JSONArray getBindingArr() {
            return bindingArr;
        }

        @Override
        public String getThirdPlatformName() {
            return thirdPlatformName;
        }

        @Override
        public String getThirdPlatformHeadPortrait() {
            return thirdPlatformHeadPortrait;
        }

        @Override
        public String getThirdPlatfromUserId() {
            return thirdPlatformUserId;
        }
    }
}
