/* Stand-in for the Google Play services member that GoogleGame calls: GoogleAuthUtil.getToken. A token
 * comes back for a Google account on the device; the server stand-in uses it as the user's id. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "gg." + accountName;
            }
        }
        throw new GoogleAuthException("Unknown account");
    }
}
