/*
 * Keeps saved accounts in one SQLite table keyed by username and fetches the controller's database
 * before each use. saveUser writes a whole row. saveAccount writes only username, password, type
 * and time, and remembers that username so that setUserId and setToken can fill in its row. Reads
 * sort by time descending, so the most recent save comes first.
 */
package com.syvimex.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvimex.engine.controller.GameController;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on the device, newest first, in GameController's database.
 */
public class AccountStore {

    /**
     * Username is the primary key, so saving the same name again replaces its row instead of
     * adding a second one.
     */
    public static final String CREATE_TABLE = "create table if not exists syvimex_user_table_100 ("
            + "username text primary key, password text, user_id text, display_name text, token text,"
            + " user_type text, email text, time integer, flag integer)";
    private static final String TABLE = "syvimex_user_table_100";

    public SQLiteDatabase database;
    /**
     * The account saveAccount saved last, which setUserId and setToken complete.
     */
    private String savedUsername;

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public String[] getUsernames() {
        List<String> usernames = new ArrayList<String>();
        // Sorting by time descending puts the most recently saved account at index 0, which
        // getLastUsername depends on.
        Cursor cursor = open().query(TABLE, new String[]{"username"}, null, null, null, null, "time desc");
        while (cursor.moveToNext()) {
            usernames.add(cursor.getString(0));
        }
        cursor.close();
        return usernames.toArray(new String[usernames.size()]);
    }

    public String getLastUsername() {
        String[] usernames = getUsernames();
        // With no rows this returns an empty string, never null.
        return usernames.length > 0 ? usernames[0] : "";
    }

    /**
     * The saved type, or "" for an unknown account.
     */
    public String getUserType(String username) {
        Cursor cursor = open().query(TABLE, new String[]{"user_type"}, "username = ?", new String[]{username}, null, null, null);
        // A missing row and a null column both give "".
        String userType = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        cursor.close();
        return userType;
    }

    public void removeUser(String username) {
        open().delete(TABLE, "username = ?", new String[]{username});
    }

    /**
     * Saves an account that logged in, in LoginRequest's order, with the time and a flag.
     */
    public void saveUser(String username, String password, String userId, String displayName, String token,
            String userType, long time, int flag) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("user_id", userId);
        values.put("display_name", displayName);
        values.put("token", token);
        values.put("user_type", userType);
        values.put("time", time);
        values.put("flag", flag);
        // CONFLICT_REPLACE deletes the old row for this username before inserting, so any column
        // not put here, such as email, ends up null.
        open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves a new account the server made, such as a guest.
     */
    public void saveAccount(String username, String password, String userType) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("user_type", userType);
        values.put("time", System.currentTimeMillis());
        // The same replace applies here: an existing row for this username loses its user_id,
        // token, display name, email and flag until later updates set them again.
        open().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        savedUsername = username;
    }

    public void saveAccountEmail(String username, String email) {
        update(username, "email", email);
    }

    public void setUserId(String userId) {
        // This changes the row of the last saveAccount made through this instance, not the row of
        // the last login.
        update(savedUsername, "user_id", userId);
    }

    public void setToken(String token) {
        update(savedUsername, "token", token);
    }

    private void update(String username, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // If no row has that username, nothing changes and no error is raised.
        open().update(TABLE, values, "username = ?", new String[]{username});
    }

    /**
     * close() may have closed the database since it was last used.
     */
    private SQLiteDatabase open() {
        // The database is fetched again on every call, so the field holds the connection used
        // last, which close() then shuts.
        database = GameController.getInstance().getDatabase();
        return database;
    }
}
