/* Stand-in for the Google Play services member that GoogleGame calls: GoogleAuthUtil.getToken. A token
 * comes back for a Google account on the device; the server stand-in uses it as the user's id. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    /** Test hook: thrown once by the next getToken in place of a token, such as a consent request. */
    public static volatile GoogleAuthException nextFailure;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleAuthException failure = nextFailure;
        if (failure != null) {
            nextFailure = null;
            throw failure;
        }
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "gg." + accountName;
            }
        }
        throw new GoogleAuthException("Unknown account");
    }
}
