/*
 * Holds the English message texts, grouped by prefix: the network_ ones cover request progress and
 * server answers, and the rest cover binding, upgrade and device checks. They are static final
 * String literals, so the compiler copies them into every class that reads them, and a changed
 * text only takes effect once those classes are rebuilt.
 */
package com.syvimex.utils;

/**
 * The user-facing messages that the requests and screens show.
 */
public final class SyvimexString {
    public static final String network_loading_loading = "Loading...";
    public static final String network_loading_login = "Logging in...";
    public static final String network_loading_pay = "Paying...";
    public static final String network_login_password_incorrect = "The username or password is incorrect.";
    public static final String network_register_username_exists = "This username is already taken.";
    public static final String network_email_has_been_bound = "This email is already bound to another account.";
    public static final String network_email_not_exists = "No account uses this email.";
    public static final String network_invalid_relogin = "The login has expired. Please log in again.";
    public static final String network_not_available = "No network is available.";
    public static final String network_timed_out = "The network timed out.";
    public static final String network_server_error = "The server failed. Please try again later.";
    public static final String network_token_invalid = "Your login has expired.";
    /**
     * If a code is appended, for example 7, the shown text reads "Request failed, error code: 7".
     */
    public static final String network_unknown_error = "Request failed, error code: ";
    public static final String bound_account_already = "This account is already bound to another user.";
    public static final String bound_email_already = "This account already has an email.";
    public static final String email_format_incorrect = "The email address is not valid.";
    public static final String main_account_no_unbind = "The main account cannot be unbound.";
    public static final String alreay_upgrade = "This account is already upgraded.";
    public static final String tp_number_already_bind = "This account is already bound.";
    public static final String not_suport_googleplay = "This device does not support Google Play.";
}
