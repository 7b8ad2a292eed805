/* Stand-in for the Google Play services member that GoogleGame calls: the Plus API. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api();

    private Plus() {
    }
}
