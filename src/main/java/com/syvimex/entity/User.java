package com.syvimex.entity;

import com.syvimex.utils.NotProguard;

import org.json.JSONArray;

public interface User extends NotProguard{

    /**
     * Values for getUserType: guest login reports USERTYPE_GUEST and a completed guest upgrade
     * reports USERTYPE_SYVIMEX.
     */
    public static final String USERTYPE_SYVIMEX = "syvimex";
    public static final String USERTYPE_GUEST = "syvimex_guest";
    public static final String USERTYPE_FACEBOOK = "facebook";

    String getUserId();

    String getToken();

    String getDisplayName();

    String getUserType();

    JSONArray getBindingArr();

    String getThirdPlatformName();

    String getThirdPlatformHeadPortrait();

    String getThirdPlatfromUserId();

}
