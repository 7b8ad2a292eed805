/* Stand-in for the Google Play services members that GoogleGame calls: the Games API, its scope and
 * signOut. The stand-in keeps no sign-in of its own, so signing out has nothing to drop. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
    }
}
