/* Stand-in for the Google Play services member that GoogleGame calls:
 * GooglePlayServicesAvailabilityException, a token failure because Play services is missing or old. */
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends GoogleAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
