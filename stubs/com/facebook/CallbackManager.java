/* Stand-in for the Facebook SDK member that Facebook calls: CallbackManager, to which the game hands
 * the activity results of the SDK's own pages. The stand-in opens no page, so no result is its. */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
