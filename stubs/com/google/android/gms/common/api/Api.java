/* Stand-in for the Google Play services member that GoogleGame calls: Api, the name of a service a
 * client is built with. */
package com.google.android.gms.common.api;

public final class Api {
}
