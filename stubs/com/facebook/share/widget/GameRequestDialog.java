/* Stand-in for the Facebook SDK members that Facebook calls: GameRequestDialog, which here sends the
 * request at once, records it and answers with the request's id. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameRequestDialog {
    /** Test hook: every request sent, in order. */
    public static final List<GameRequestContent> sent = new CopyOnWriteArrayList<GameRequestContent>();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        String requestId = "req" + (sent.size() + 1);
        if (FacebookSdk.nextAnswer == null) {
            sent.add(content);
        }
        FacebookSdk.answer(callback, new Result(requestId));
    }

    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
