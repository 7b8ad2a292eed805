/* Stand-in for the Google Play services member that GoogleGame calls: GoogleAuthException, the
 * failure of a token request. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
