/* Stand-in for the Facebook SDK member that Facebook calls: FacebookException, an error answer. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
