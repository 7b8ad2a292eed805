/* Stand-in for the Facebook SDK member that Facebook calls: FacebookCallback, where a sign-in,
 * share or game request ends. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
