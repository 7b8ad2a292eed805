/* Stand-in for the Facebook SDK members that Facebook calls: ShareDialog, which here posts the link
 * for the device user at once, records it and answers with the post's id. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** Test hook: every link shared, in order. */
    public static final List<ShareLinkContent> shared = new CopyOnWriteArrayList<ShareLinkContent>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        String postId = FacebookSdk.deviceUserId + "_" + (shared.size() + 1);
        if (FacebookSdk.nextAnswer == null) {
            shared.add(content);
        }
        FacebookSdk.answer(callback, new Sharer.Result(postId));
    }
}
