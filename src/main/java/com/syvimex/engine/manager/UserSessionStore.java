/*
 * Persists login and session data as key-value pairs in a private SharedPreferences file opened by
 * init. Each setter opens an editor, writes one or more keys and commits synchronously, so the
 * value is on disk when the call returns. Each getter reads the same key back, defaulting to an
 * empty string or false when nothing was saved. init must run before any other method, because
 * prefs is null until then and again after release.
 */
package com.syvimex.engine.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvimex.engine.SyvimexRunConfig;

public class UserSessionStore implements EngineModule {

	/**
	 * Backing store shared by all getters and setters. Every key used here must match exactly
	 * between its setter and getter.
	 */
	public SharedPreferences prefs;
	 
	public void setUsername(String username) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_USERNAME_", username);
		// commit blocks until the write finishes and returns a success flag, which is ignored
		// here.
		editor.commit();
	}

	public void setPassword(String password) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_PASSWORD_", password);
		editor.commit();
	}

	public void setUserType(String usertype) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_USERTYPE", usertype);
		editor.commit();
	}
	
	/**
	 * All three keys go through one editor, so they are committed together rather than one at a
	 * time.
	 */
	public void saveUserSession(String userId, String displayname, String loginToken) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_USER_ID", userId);
		editor.putString("SYVIMEX_DISPLAY_NAME", displayname);
		editor.putString("SYVIMEX_LOGIN_TOKEN", loginToken);
		editor.commit();
	}
	
	/**
	 * Tourist values are kept under their own keys, so saving them leaves the values from
	 * saveUserSession untouched.
	 */
	public void saveTouristSession(String userId, String loginToken) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_TOURIST_USERID_KEY", userId);
		editor.putString("SYVIMEX_TOURIST_LOGIN_TOKEN_KEY", loginToken);
		editor.commit();
	}
	
	public String getUserType() {
		// An empty string means no value was stored, so callers cannot tell an unset key from one
		// saved as empty.
		return prefs.getString("SYVIMEX_USERTYPE", "");
	}

	public String getUsername() {
		return prefs.getString("SYVIMEX_USERNAME_", "");
	}

	public String getPassword() {
		return prefs.getString("SYVIMEX_PASSWORD_", "");
	}
	
	public String getUserId() {
		return prefs.getString("SYVIMEX_USER_ID", "");
	}
	
	public String getLoginToken() {
		return prefs.getString("SYVIMEX_LOGIN_TOKEN", "");
	}
	
	public String getTouristUserId() {
		return prefs.getString("SYVIMEX_TOURIST_USERID_KEY", "");
	}
	
	public String getTouristLoginToken() {
		return prefs.getString("SYVIMEX_TOURIST_LOGIN_TOKEN_KEY", "");
	}

	/**
	 * setLastLoginTime
	 * 
	 * @param lastTimeLogin
	 *            last login time
	 */
	public void setLastLoginTime(String lastTimeLogin) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LAST_TIME_LOGIN_KEY", lastTimeLogin);
		editor.commit();
	}

	/**
	 * setLastStage
	 * 
	 * @param lastStageString
	 *            last stage
	 */
	public void setLastStage(String lastStageString) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LAST_STAGE", lastStageString);
		editor.commit();
	}

	/**
	 * setEmail
	 * 
	 * @param email
	 *            email
	 */
	public void setEmail(String email) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SYVIMEX_EMAIL", email);
		editor.commit();
	}

	/**
	 * The Boolean argument is unboxed when passed to putBoolean, so passing null throws a
	 * NullPointerException.
	 */
	public void setFirstLogin(Boolean is) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("FIRST_LOGIN", is);
		editor.commit();
	}
	
	public boolean isAutoLogin() {
		// Reads false until setAutoLogin has stored a value.
		return prefs.getBoolean("AUTO_LOGIN", false);
	}
	
	public void setAutoLogin(Boolean is) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("AUTO_LOGIN", is);
		editor.commit();
	}
	
	public Boolean getClickNoneLogin() {
		return prefs.getBoolean("CLICKNONELOGIN", false);
	}
	
	public void setClickNoneLogin(Boolean is) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CLICKNONELOGIN", is);
		editor.commit();
	}
	
	/**
	 * saveFacebookSession
	 * 
	 * @param token
	 *            token
	 * @param userId
	 *            user id
	 */
	public void saveFacebookSession(String token, String userId) {
		SharedPreferences.Editor editor = prefs.edit();
		// The getter below reads back this same key string, so the two must change together.
		editor.putString("FACEBOOK_TOEKN", token);
		editor.putString("FACEBOOK_USERID", userId);
		editor.commit();
	}

	/**
	 * getFacebookToken
	 */
	public String getFacebookToken() {
		return prefs.getString("FACEBOOK_TOEKN", "");
	}
	
	public String getFacebookUserId() {
		return prefs.getString("FACEBOOK_USERID", "");
	}
	
	@Override
	public void init(SyvimexRunConfig config) {
		// MODE_PRIVATE makes the preferences file readable only by this application. The context
		// comes from the run config handed to the module.
		prefs = config.getContext().getSharedPreferences("SYVIMEX_USERINFO",
				Context.MODE_PRIVATE);
	}

	@Override
	public void release() {
		// Dropping the reference makes any later getter or setter fail until init runs again.
		prefs = null;
	}
}
